package com.smarttop.library.bean;

/**
 * Stand-in for the com.smarttop.library address picker: one province of the address dictionary
 * (assets/address_dict.json), as handed to OnAddressSelectedListener.
 */
public class Province {

    public int id;
    public String name;

    public Province(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
