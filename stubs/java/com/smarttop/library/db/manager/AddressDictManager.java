/*
 * The constructor parses the whole JSON dictionary once into a province list and three maps, each
 * keyed by its parent's id. The getters then only read these maps, and an id with no entry yields
 * a new empty list.
 */
package com.smarttop.library.db.manager;

import android.content.Context;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the com.smarttop.library address picker: the address dictionary, read from the
 * app's assets/address_dict.json (provinces, each with cities, counties and streets, every one
 * with an id and a name), answering the children of a given id.
 */
public class AddressDictManager {

    private final List<Province> provinces = new ArrayList<Province>();
    private final Map<Integer, List<City>> cities = new HashMap<Integer, List<City>>();
    private final Map<Integer, List<County>> counties = new HashMap<Integer, List<County>>();
    private final Map<Integer, List<Street>> streets = new HashMap<Integer, List<Street>>();

    public AddressDictManager(Context context) {
        try {
            JSONArray ps = new JSONArray(readAsset(context, "address_dict.json"));
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                provinces.add(new Province(p.getInt("id"), p.getString("name")));
                List<City> cityList = new ArrayList<City>();
                cities.put(p.getInt("id"), cityList);
                JSONArray cs = p.getJSONArray("cities");
                for (int j = 0; j < cs.length(); j++) {
                    JSONObject c = cs.getJSONObject(j);
                    cityList.add(new City(c.getInt("id"), c.getString("name")));
                    List<County> countyList = new ArrayList<County>();
                    counties.put(c.getInt("id"), countyList);
                    JSONArray ds = c.getJSONArray("counties");
                    for (int k = 0; k < ds.length(); k++) {
                        JSONObject d = ds.getJSONObject(k);
                        countyList.add(new County(d.getInt("id"), d.getString("name")));
                        List<Street> streetList = new ArrayList<Street>();
                        streets.put(d.getInt("id"), streetList);
                        JSONArray ss = d.optJSONArray("streets");
                        for (int m = 0; ss != null && m < ss.length(); m++) {
                            JSONObject s = ss.getJSONObject(m);
                            streetList.add(new Street(s.getInt("id"), s.getString("name")));
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("address_dict.json cannot be read", e);
        }
    }

    public List<Province> getProvinceList() {
        return provinces;
    }

    public List<City> getCityList(int provinceId) {
        List<City> list = cities.get(provinceId);
        return list == null ? new ArrayList<City>() : list;
    }

    public List<County> getCountyList(int cityId) {
        List<County> list = counties.get(cityId);
        return list == null ? new ArrayList<County>() : list;
    }

    public List<Street> getStreetList(int countyId) {
        List<Street> list = streets.get(countyId);
        return list == null ? new ArrayList<Street>() : list;
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
