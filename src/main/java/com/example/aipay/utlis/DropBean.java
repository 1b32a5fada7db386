/*
 * Holds one dropdown entry: a name and an int id.
 */
package com.example.aipay.utlis;

public class DropBean {
    private int id;
    private String name;

    /**
     * The id stays 0 with this constructor.
     */
    public DropBean(String name) {
        this.name = name;
    }

    public DropBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
