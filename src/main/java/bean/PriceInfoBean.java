/*
 * Holds a type string and ds, a list of Ds rows, each holding a Price and a Remark as text.
 */
package bean;

import java.util.List;

/**
 * 计算器价格(type=getjisuanqi ceng=3 / type=jisuan)
 */
public class PriceInfoBean {
    String type;
    List<Ds> ds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Ds> getDs() {
        return ds;
    }

    public void setDs(List<Ds> ds) {
        this.ds = ds;
    }

    public static class Ds {
        /**
         * Price is kept as a string, so arithmetic on it needs parsing first, and a null or
         * non-numeric value would fail at that step.
         */
        String Price;
        String Remark;

        public String getPrice() {
            return Price;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }
    }
}
