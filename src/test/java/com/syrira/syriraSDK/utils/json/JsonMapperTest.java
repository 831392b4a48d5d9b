/*
 * Checks JsonMapper.fromJson on a RewardGroup parsed from a JSON literal. Keys such as _id reach
 * their fields, nested objects and arrays become model objects and lists, and an asset's type
 * picks its class. The second test gives rewards as an object where a list belongs and expects an
 * SdkException.
 */
package com.syrira.syriraSDK.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.spendpoints.RewardGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    @Test
    public void fillsAnnotatedKeysFieldNamesNestedListsAndAssetKinds() throws Exception {
        // The second reward has only an id and an amount, which is how the test shows that missing
        // fields stay null.
        RewardGroup group = JsonMapper.fromJson(RewardGroup.class, new JSONObject("{"
                + "\"_id\": \"g1\","
                + "\"notifications\": {\"total\": 2},"
                + "\"rewards\": [{\"_id\": \"r1\", \"amount\": 250,"
                + "  \"assets\": {\"infoView\": {"
                + "    \"title\": {\"type\": \"TEXT\", \"text\": {\"en-US\": \"Gems\"}},"
                + "    \"icon\": {\"type\": \"IMAGE\", \"url\": {\"en-US\": [\"gems.png\"]}},"
                + "    \"background\": {\"type\": \"color\", \"style\": {\"color\": {\"colors\": [\"#FF0000\"]}}}}}},"
                + " {\"_id\": \"r2\", \"amount\": 100}]}"));

        assertEquals("g1", group.getId());
        assertEquals(2, group.getNotifications().getTotal());
        assertEquals(2, group.getRewards().size());
        assertEquals("r1", group.getRewards().get(0).getId());
        assertEquals(250, group.getRewards().get(0).getAmount());
        assertEquals("Gems", group.getRewards().get(0).getAssets().getInfoView().getTitle().getText().get("en-US"));
        WPImage icon = group.getRewards().get(0).getAssets().getInfoView().getIcon();
        assertEquals("gems.png", icon.getUrl("en-US").get(0));
        // getUrl for a language the image lacks returns an empty list, not null.
        assertTrue("no URLs in a language the image lacks", icon.getUrl("de-DE").isEmpty());
        // A background whose type is color is mapped to a WPColor.
        assertTrue(group.getRewards().get(0).getAssets().getInfoView().getBackground() instanceof WPColor);
        // A missing object field stays null rather than being created empty, both on a reward and
        // on the group.
        assertNull("an absent field stays unset", group.getRewards().get(1).getAssets());
        assertNull(group.getAssets());
    }

    @Test(expected = SdkException.class)
    public void aValueOfTheWrongShapeIsRefused() throws Exception {
        // rewards holds an object here where a list is expected.
        JsonMapper.fromJson(RewardGroup.class, new JSONObject("{\"rewards\": {\"_id\": \"r1\"}}"));
    }
}
