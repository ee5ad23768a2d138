/*
 * Holds a type string, a sum string and ds, a list of Ds spending rows, each with a value,
 * add_time, attach_type, payment_id and remark. The class only stores what it is given; sum is set
 * separately and is not derived from the row values.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消费记录(type=getxiaofei)
 */
public class XiaoFeiBean {
    String type;
    String sum;
    List<Ds> ds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public List<Ds> getDs() {
        return ds;
    }

    public void setDs(List<Ds> ds) {
        this.ds = ds;
    }

    /**
     * Rows implement Serializable so one row can travel on its own through Java serialization; the
     * outer bean cannot, since it does not implement the interface.
     */
    public static class Ds implements Serializable {
        String value;
        String add_time;
        String attach_type;
        String payment_id;
        String remark;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAttach_type() {
            return attach_type;
        }

        public void setAttach_type(String attach_type) {
            this.attach_type = attach_type;
        }

        public String getPayment_id() {
            return payment_id;
        }

        public void setPayment_id(String payment_id) {
            this.payment_id = payment_id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
