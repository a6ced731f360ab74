package com.transsion.gamead;

/** The reward a rewarded ad granted. */
public interface GameRewardItem {
    /**
     * How much was granted, paired with the kind from getType.
     */
    int getAmount();

    String getType();
}
