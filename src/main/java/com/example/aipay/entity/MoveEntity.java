/*
 * Holds one marketing activity's name, creation time, time type, start and end times, type and
 * state. Values are set once in the constructor and only read afterwards.
 */
package com.example.aipay.entity;

/**
 * A marketing activity. type 1=充值送, 2=消费返, 3=激活送; timeType 0/1 = long-term.
 */
public class MoveEntity {
    private int id;
    private String name;
    private String createTime;
    private int timeType;
    private String startTime;
    private String endTime;
    private int type;
    private int state;

    /**
     * The arguments are id, name, creation time, time type, start, end, type and state. The five
     * ints and four Strings must be passed in this exact order.
     */
    public MoveEntity(int id, String name, String createTime, int timeType, String startTime, String endTime, int type, int state) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.timeType = timeType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getTimeType() {
        return timeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
