/*
 * Maps org.json objects onto model classes by reflection. fromJson builds the model with its
 * no-argument constructor, walks the class and each of its superclasses, and passes each field's
 * JSON value and generic type to convert. convert chooses by the target's raw class: scalars,
 * enums, lists, maps, assets, and otherwise a nested fromJson. It recurses through typeArgument
 * for list elements and map values. plain turns JSON held in Object-typed places into maps and
 * lists, and any failure reaches the caller as an SdkException.
 */
package com.syrira.syriraSDK.utils.json;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a model from the server's JSON. Each field takes the value under the key that its
 * {@link JsonKey} annotation names, or else under its own name; fields marked {@link JsonIgnore}, static and
 * transient fields are skipped, and so are keys that are absent or null. Lists come from arrays,
 * maps (such as Localized) from objects, and any other class is filled as a nested model. An
 * asset is filled as the kind its "type" names: image, color or text.
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    /**
     * The type needs a no-argument constructor of any visibility, since setAccessible opens it. A
     * null json throws at once.
     */
    public static <T> T fromJson(Class<T> type, JSONObject json) throws SdkException {
        if (json == null) {
            throw new SdkException("No JSON for " + type.getSimpleName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            // Subclass fields are filled before superclass fields, and the walk stops at Object.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(JsonIgnore.class) || field.isSynthetic()) {
                        continue;
                    }
                    JsonKey key = field.getAnnotation(JsonKey.class);
                    String name = key != null ? key.value() : field.getName();
                    // isNull is true both for a missing key and for JSON null, so such a field
                    // keeps whatever the constructor left in it.
                    if (json.isNull(name)) {
                        continue;
                    }
                    field.setAccessible(true);
                    // A field that fails to convert ends the whole mapping; fields already set are
                    // not reported back.
                    field.set(model, convert(json.get(name), field.getGenericType()));
                }
            }
            return model;
        } catch (SdkException e) {
            // A nested SdkException passes through unchanged, so its message names the innermost
            // class that failed. Every other exception is wrapped.
            throw e;
        } catch (Exception e) {
            throw new SdkException("Cannot map " + type.getSimpleName() + ": " + e);
        }
    }

    private static Object convert(Object value, Type type) throws Exception {
        Class<?> raw = rawClass(type);
        // Both Java null and JSONObject.NULL map to null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A value that already has the target type is kept as it is, except for Numbers, which
        // fall through so they can be converted. For example, JSON 3 (an Integer) bound for a
        // double field reaches the double branch and becomes 3.0. An Object target goes through
        // plain.
        if (raw == Object.class || raw.isInstance(value) && !(value instanceof Number)) {
            return raw == Object.class ? plain(value) : value;
        }
        if (raw == String.class) {
            // Any value becomes text; for example, 42 becomes "42".
            return String.valueOf(value);
        }
        if (raw == int.class || raw == Integer.class) {
            // number lets numeric strings through; "12.7" parses to 12.7 and intValue truncates it
            // to 12. A string that is not numeric throws, which fromJson reports as an
            // SdkException.
            return ((Number) number(value)).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) number(value)).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) number(value)).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) number(value)).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // A non-Boolean value is read from its text; parseBoolean ignores case, so "TRUE" is
            // true and anything other than "true" is false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                // Names match ignoring case; an unknown name yields null rather than an error.
                if (((Enum<?>) constant).name().equalsIgnoreCase(String.valueOf(value))) {
                    return constant;
                }
            }
            return null;
        }
        if (List.class.isAssignableFrom(raw)) {
            // The value must be a JSONArray, or the cast throws. Element types come from the first
            // type argument; a raw List gets Object, so each element goes through plain.
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            Type element = typeArgument(type, 0);
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), element));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            JSONObject object = (JSONObject) value;
            @SuppressWarnings("unchecked")
            Map<String, Object> map = raw.isInterface()
                    ? new HashMap<>() : (Map<String, Object>) raw.getDeclaredConstructor().newInstance();
            // The value type is the last type argument; for example, Map<String, Integer> gives
            // Integer.
            Type valueType = typeArgument(type, -1);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key), valueType));
            }
            return map;
        }
        if (raw.isInstance(value)) {
            // Reached only for a Number whose target is a Number type other than the four handled
            // above; it is kept as it is.
            return value;
        }
        if (raw == WPAsset.class) {
            // A missing "type" reads as an empty string, and an unknown kind stays WPAsset and is
            // filled as the base class.
            raw = assetClass(((JSONObject) value).optString("type"));
        }
        return fromJson(raw, (JSONObject) value);
    }

    private static Class<?> assetClass(String type) {
        // Matching ignores case, so "IMAGE" also selects WPImage.
        switch (type.toLowerCase()) {
            case "image":
                return WPImage.class;
            case "color":
                return WPColor.class;
            case "text":
                return WPText.class;
            default:
                return WPAsset.class;
        }
    }

    private static Object number(Object value) {
        // Non-Number values are parsed as a double from their text, whatever the target width.
        return value instanceof Number ? value : Double.valueOf(String.valueOf(value));
    }

    /**
     * JSON objects and arrays taken into an untyped place become maps and lists.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONArray || value instanceof JSONObject) {
            // List.class and Map.class carry no type arguments, so their elements and values come
            // back as Object and go through plain again. A nested object of arrays therefore
            // becomes maps and lists at every depth.
            return convert(value, value instanceof JSONArray ? List.class : Map.class);
        }
        return value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        // Only the first upper bound is used; for example, ? extends WPAsset gives WPAsset.
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        // Type variables and generic arrays fall back to Object, which convert treats through
        // plain.
        return Object.class;
    }

    /**
     * The given type argument (-1: the last one) of a field's type, or of the generic class it
     * extends (Localized<T> extends HashMap<String, T>); Object when none is named.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // With index -1 the last argument is used; for example, Map<String, Integer> gives
            // Integer.
            return args[index < 0 ? args.length - 1 : index];
        }
        if (type instanceof Class && ((Class<?>) type).getGenericSuperclass() != null) {
            // A class is followed to its generic superclass. If that superclass leaves the
            // argument as a type variable, rawClass later turns it into Object.
            return typeArgument(((Class<?>) type).getGenericSuperclass(), index);
        }
        return Object.class;
    }
}
