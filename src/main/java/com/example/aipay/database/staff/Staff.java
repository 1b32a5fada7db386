/*
 * Holds one staff member's name, role name, phone, account, store name, state and two integer ids.
 * All values are fixed at construction: only getters are provided, with no setters.
 */
package com.example.aipay.database.staff;

/**
 * A row of the staff table.
 */
public class Staff {
    private String name;
    private String roleName;
    private String phone;
    private String account;
    private String storeName;
    private int state;
    private int storeId;
    private int staffId;

    /**
     * There are five String arguments and then three ints in a set order: state, then storeId,
     * then staffId. The three ints share a type, so a swapped order still compiles and silently
     * mixes them up.
     */
    public Staff(String name, String roleName, String phone, String account, String storeName, int state, int storeId, int staffId) {
        this.name = name;
        this.roleName = roleName;
        this.phone = phone;
        this.account = account;
        this.storeName = storeName;
        this.state = state;
        this.storeId = storeId;
        this.staffId = staffId;
    }

    public String getName() {
        return name;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getState() {
        return state;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getStaffId() {
        return staffId;
    }
}
