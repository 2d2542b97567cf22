package com.smarttop.library.bean;

/**
 * Stand-in for the com.smarttop.library address picker: one county of the address dictionary
 * (assets/address_dict.json), as handed to OnAddressSelectedListener.
 */
public class County {

    public int id;
    public String name;

    public County(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
