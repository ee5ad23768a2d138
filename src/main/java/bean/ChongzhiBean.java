/*
 * Holder for the recharge history response: a type string, a sum string and the list of recharge
 * rows. Each row is Serializable, so a single record can be passed on its own, for example in a
 * Bundle, while the outer holder is not Serializable.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值记录(type=getchongzhi)
 */
public class ChongzhiBean {
    String type;
    /**
     * The total is kept as text, so parse it before doing arithmetic.
     */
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
     * Every value, including amount and status, is a String kept as received. Because the row has
     * only String fields, serializing it needs no custom handling.
     */
    public static class Ds implements Serializable {
        String amount;
        String add_time;
        String attach_type;
        String payment_id;
        String status;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
