/*
 * Holds a type string, a sum string and ds, a list of Ds withdrawal rows, each with Money,
 * CreateTime, Mode, Status and Remark. sum is stored on its own and never computed from the rows
 * here, so it can differ from adding up the Money values.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提现记录(type=gettixian)
 */
public class TiXianBean {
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
     * Ds implements Serializable but TiXianBean does not, so rows, not the whole bean, can be
     * passed through Java serialization, for example in an Intent extra.
     */
    public static class Ds implements Serializable {
        String Money;
        String CreateTime;
        String Mode;
        String Status;
        String Remark;

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            Money = money;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public String getMode() {
            return Mode;
        }

        public void setMode(String mode) {
            Mode = mode;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }
    }
}
