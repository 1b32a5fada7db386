package com.example.aipay.entity;

/**
 * One recharge plan: recharging "recharge" gives "give". Stored as JSON with Gson.
 */
public class RechargeDeliver {
    private int plan;
    private String recharge;
    private String give;

    public RechargeDeliver(int plan, String recharge, String give) {
        this.plan = plan;
        this.recharge = recharge;
        this.give = give;
    }

    public String getRecharge() {
        return recharge;
    }

    public String getGive() {
        return give;
    }
}
