/*
 * Serializable record for one cart line. Every value, including price, quantity and the selected
 * flag, is a String, so callers must parse values before doing arithmetic.
 */
package bean;

import java.io.Serializable;

/**
 * 购物车的一条记录(计算器算出的材料), 不是服务器返回的数据
 * state: "true"选中, "false"未选中
 */
public class CartBean implements Serializable {
    String category;
    String name;
    String provider;
    String endPrice;
    String num;
    /**
     * The flag is text, so compare it with equals; a null state matches neither value.
     */
    String state;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(String endPrice) {
        this.endPrice = endPrice;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
