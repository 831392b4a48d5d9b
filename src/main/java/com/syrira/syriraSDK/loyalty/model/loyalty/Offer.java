/*
 * Serializable loyalty offer: id, status, type, kind, view type and strategy strings, lists of
 * step groups and reward groups, timing values, numeric counters, three flags and assets. Nearly
 * every accessor is a plain get or set with no checks. The two exceptions are getGroups, which
 * never returns null, and getTimeLeft, which scales the stored value the same way Group does.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Offer implements Serializable {

    /**
     * May be null internally; getGroups hides that from callers.
     */
    private List<Group> groups;

    private int currentGroup;
    private int notifications;
    private List<RewardGroup> rewardGroups;
    /**
     * Held as passed to setTimeLeft and returned multiplied by 1000.
     */
    private long timeLeft;
    private String strategy;
    private String id;
    private String status;
    private String type;
    private String kind;
    private String viewType;
    private Assets assets;
    /**
     * day, startTime, endTime, multiplier and matchToWin are plain ints defaulting to 0; nothing
     * checks their ranges or that startTime comes before endTime.
     */
    private int day;
    private int startTime;
    private int endTime;
    private int multiplier;
    private int matchToWin;
    /**
     * showGrid, completed and featured are all false by default and read through is-prefixed
     * getters.
     */
    private boolean showGrid;
    private boolean completed;
    private boolean featured;

    public Assets getAssets() {
        return assets;
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    public int getDay() {
        return day;
    }

    public int getEndTime() {
        return endTime;
    }

    public List<Group> getGroups() {
        // When the field is null, each call returns a fresh empty ArrayList that is not stored, so
        // adding to it leaves the offer unchanged; only setGroups attaches groups. A non-null list
        // is returned itself, so changes made through it do show in the offer.
        return groups == null ? new ArrayList<>() : groups;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public int getMatchToWin() {
        return matchToWin;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getNotifications() {
        return notifications;
    }

    public List<RewardGroup> getRewardGroups() {
        return rewardGroups;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStrategy() {
        return strategy;
    }

    public long getTimeLeft() {
        // After setTimeLeft(45), this returns 45000. Feeding that result back into setTimeLeft
        // would store 45000 and make this return 45000000.
        return timeLeft * 1000L;
    }

    public String getType() {
        return type;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCurrentGroup(int currentGroup) {
        this.currentGroup = currentGroup;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Stores the list as given, null included, without copying it; a null here makes getGroups
     * fall back to an empty list.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMatchToWin(int matchToWin) {
        this.matchToWin = matchToWin;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public void setRewardGroups(List<RewardGroup> rewardGroups) {
        this.rewardGroups = rewardGroups;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
