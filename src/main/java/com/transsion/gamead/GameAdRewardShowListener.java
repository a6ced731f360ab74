package com.transsion.gamead;

/** A show listener that also hears the reward the user earned. */
public interface GameAdRewardShowListener extends GameAdShowListener {
    void onUserEarnedReward(GameRewardItem rewardItem);
}
