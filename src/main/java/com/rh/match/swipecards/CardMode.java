/*
 * Holds the data for one card: ids, display strings, a picture URL, a type code, a local image id
 * and three counters. The constructor takes all fourteen values in a fixed order in which
 * TestImageId comes before goods_url, unlike the field order, so callers must match the parameter
 * list and not the fields. CardAdapter reads id, type, pic_url and TestImageId. Every field also
 * has a plain getter and setter with no checks.
 */
package com.rh.match.swipecards;

public class CardMode {
    /**
     * An id of 0 on the first item makes CardAdapter show the local test image instead of pic_url.
     */
    private int id;
    private String name;
    /**
     * Prices are kept as strings and nothing here parses or checks them.
     */
    private String price;
    private String original_price;
    private String pic_url;// 地址
    private String unit;// 计价单位
    private String sales;// 销量
    /**
     * CardAdapter compares this with its BC type constants; any other value gets no type
     * decoration.
     */
    private int type;// 商品类型
    private String ShopBuyUrl;
    private String goods_url;

    /**
     * Passed to Glide as an int when CardAdapter shows the test image.
     */
    private int TestImageId;// 展示图片

    private int buy_times;
    private int like_times;
    private int rec_times;

    /**
     * Every argument is stored as given, with no null or range checks.
     */
    public CardMode(int id, String name, String price, String original_price, String pic_url, String unit, String sales,
                    int type, String ShopBuyUrl, int TestImageId, String goods_url, int buy_times, int like_times,
                    int rec_times) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.original_price = original_price;
        this.pic_url = pic_url;
        this.unit = unit;
        this.sales = sales;
        this.type = type;
        this.ShopBuyUrl = ShopBuyUrl;// 给商品的购买地址赋值
        this.TestImageId = TestImageId;
        this.goods_url = goods_url;

        this.buy_times = buy_times;
        this.like_times = like_times;
        this.rec_times = rec_times;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShopBuyUrl() {
        return ShopBuyUrl;
    }

    public void setShopBuyUrl(String shopBuyUrl) {
        ShopBuyUrl = shopBuyUrl;
    }

    public String getGoods_url() {
        return goods_url;
    }

    public void setGoods_url(String goods_url) {
        this.goods_url = goods_url;
    }

    public int getTestImageId() {
        return TestImageId;
    }

    public void setTestImageId(int testImageId) {
        TestImageId = testImageId;
    }

    public int getbuy_times() {
        return buy_times;
    }

    public void setbuy_times(int buy_times) {
        this.buy_times = buy_times;
    }

    public int getlike_times() {
        return like_times;
    }

    public void setlike_times(int like_times) {
        this.like_times = like_times;
    }

    public int getrec_times() {
        return rec_times;
    }

    public void setrec_times(int rec_times) {
        this.rec_times = rec_times;
    }
}
