/*
 * Pairs an id with a display name as two plain strings, with no checks on either value.
 */
package bean;

/**
 * 发起工单时可选的任务(type=gettasknames 的 Guid 和 TaskName)
 */
public class TaskIdBean {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
