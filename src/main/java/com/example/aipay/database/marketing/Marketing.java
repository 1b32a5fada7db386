package com.example.aipay.database.marketing;

/**
 * 营销实体类
 */
public class Marketing {
     /**
      * There is no constructor or accessor, so these fields keep their defaults.
      */
     private int id;//营销ID
     private String name;//营销名称
     private String type;//营销类型
     private String startTime;//投放时间
     private String endTime;//下线时间
}
