/*
 * Acts as the top-level style description for a loyalty start screen, holding one reference to
 * each section style plus a type, a numeric layout and a particles flag. Most members are getters
 * and setters that store and return references as given. The two getRedemptionRandom methods
 * combine a stored image list with getRandomNumber to pick one entry at random; they are the only
 * methods here that do more than pass a value through.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;

import java.util.List;
import java.util.Random;

public class Loyalty {

    private String type;
    private Accumulator accumulator;
    private WPAsset cardTitle;
    private SpendPointsStart spendPoints;
    private Card card;
    private TacticTiles tacticTiles;
    private Popup popup;
    /**
     * Explicitly null until setRedemptionSuccess or setRedemptionFailure is called; the random
     * getters need these lists set and non-empty.
     */
    private List<WPImage> redemptionSuccess = null;
    private List<WPImage> redemptionFailure = null;
    private FeaturedView featuredView;
    /**
     * layout defaults to 0 and enableParticles to false when never set, as with any int and
     * boolean field.
     */
    private int layout;
    private GiftPack giftPack;
    private Icons icons;
    private Tab tabs;
    private LoyList list;
    private Buttons buttons;
    private boolean enableParticles;
    private Quest quest;

    /**
     * Returns a number from min to max inclusive: nextInt(bound) yields 0 to bound-1, so a bound
     * of (max - min) + 1 shifted by min covers both ends, e.g. min 0, max 2 gives nextInt(3), that
     * is 0, 1 or 2. A new Random is made on every call. max must be at least min, or the bound is
     * not positive and nextInt throws IllegalArgumentException.
     */
    private int getRandomNumber(int min, int max) {
        Random random = new Random();

        return random.nextInt((max - min) + 1) + min;
    }

    public Accumulator getAccumulator() {
        return accumulator;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public Card getCard() {
        return card;
    }

    public WPAsset getCardTitle() {
        return cardTitle;
    }

    public FeaturedView getFeaturedView() {
        return featuredView;
    }

    public GiftPack getGiftPack() {
        return giftPack;
    }

    public Icons getIcons() {
        return icons;
    }

    public int getLayout() {
        return layout;
    }

    public LoyList getList() {
        return list;
    }

    public Popup getPopup() {
        return popup;
    }

    public Quest getQuest() {
        return quest;
    }

    public List<WPImage> getRedemptionFailure() {
        return redemptionFailure;
    }

    /**
     * Picks an index from 0 to size - 1, so a list of four images gives 0 to 3. An empty list
     * makes the bound zero and nextInt throws IllegalArgumentException; a null list throws
     * NullPointerException.
     */
    public WPImage getRedemptionRandomFailure() {
        return redemptionFailure.get(getRandomNumber(0, redemptionFailure.size() -1));
    }

    /**
     * Same selection as the failure version, applied to redemptionSuccess, with the same need for
     * a non-null, non-empty list.
     */
    public WPImage getRedemptionRandomSuccess() {
        return redemptionSuccess.get(getRandomNumber(0, redemptionSuccess.size() -1));
    }

    public List<WPImage> getRedemptionSuccess() {
        return redemptionSuccess;
    }

    public SpendPointsStart getSpendPoints() {
        return spendPoints;
    }

    public Tab getTabs() {
        return tabs;
    }

    public TacticTiles getTacticTiles() {
        return tacticTiles;
    }

    public String getType() {
        return type;
    }

    public boolean isEnableParticles() {
        return enableParticles;
    }

    public void setAccumulator(Accumulator accumulator) {
        this.accumulator = accumulator;
    }

    public void setButtons(Buttons buttons) {
        this.buttons = buttons;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCardTitle(WPAsset cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setEnableParticles(boolean enableParticles) {
        this.enableParticles = enableParticles;
    }

    public void setFeaturedView(FeaturedView featuredView) {
        this.featuredView = featuredView;
    }

    public void setGiftPack(GiftPack giftPack) {
        this.giftPack = giftPack;
    }

    public void setIcons(Icons icons) {
        this.icons = icons;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setList(LoyList list) {
        this.list = list;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }

    public void setRedemptionFailure(List<WPImage> redemptionFailure) {
        this.redemptionFailure = redemptionFailure;
    }

    public void setRedemptionSuccess(List<WPImage> redemptionSuccess) {
        this.redemptionSuccess = redemptionSuccess;
    }

    public void setSpendPoints(SpendPointsStart spendPoints) {
        this.spendPoints = spendPoints;
    }

    public void setTabs(Tab tabs) {
        this.tabs = tabs;
    }

    public void setTacticTiles(TacticTiles tacticTiles) {
        this.tacticTiles = tacticTiles;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints only some fields: giftPack, icons, tabs, list, buttons and quest are left out, while
     * nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "Loyalty{" +
                "type='" + type + '\'' +
                ", accumulator=" + accumulator +
                ", cardTitle=" + cardTitle +
                ", spendPoints=" + spendPoints +
                ", card=" + card +
                ", tacticTiles=" + tacticTiles +
                ", popup=" + popup +
                ", redemptionSuccess=" + redemptionSuccess +
                ", redemptionFailure=" + redemptionFailure +
                ", featuredView=" + featuredView +
                ", layout=" + layout +
                ", enableParticles=" + enableParticles +
                '}';
    }

}
