/*
 * Gathers the loyalty home answer into one read-only holder: the home card with its tactics and
 * balances, and the main menu's loyalty balances, notification state, offers, achievements, ways
 * to earn and spend points, and the quest. Each part is a plain field with a getter and no setter,
 * so a part the answer leaves out stays null; toString prints all ten.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.achievement.Achievement;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;
import com.syrira.syriraSDK.loyalty.model.howtowin.HowToWinPoints;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;

import java.util.List;

/**
 * The loyalty home payload. The home card (card, tactics, balances) is what the loyalty v2 request
 * returns; the other parts are the main menu's.
 */
public class LoyaltyModel {
    private Card card;
    private List<Offer> tactics;
    private Balances balances;

    /**
     * loyalty uses the same Balances type as balances but belongs to the main menu part.
     */
    private Balances loyalty;
    private Notifications notifications;
    /**
     * offers holds Offers entries, a different type from the single Offer items in tactics.
     */
    private List<Offers> offers;
    private List<Achievement> achievement;
    private HowToWinPoints howToWinPoints;
    private SpendPoints spendPoints;
    private Quest quest;

    public Card getCard() {
        return card;
    }

    public List<Offer> getTactics() {
        return tactics;
    }

    public Balances getBalances() {
        return balances;
    }

    public Balances getLoyalty() {
        return loyalty;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public List<Achievement> getAchievement() {
        return achievement;
    }

    public HowToWinPoints getHowToWinPoints() {
        return howToWinPoints;
    }

    public SpendPoints getSpendPoints() {
        return spendPoints;
    }

    public Quest getQuest() {
        return quest;
    }

    @Override
    public String toString() {
        return "LoyaltyModel{" +
                "card=" + card +
                ", tactics=" + tactics +
                ", balances=" + balances +
                ", loyalty=" + loyalty +
                ", notifications=" + notifications +
                ", offers=" + offers +
                ", achievement=" + achievement +
                ", howToWinPoints=" + howToWinPoints +
                ", spendPoints=" + spendPoints +
                ", quest=" + quest +
                '}';
    }
}
