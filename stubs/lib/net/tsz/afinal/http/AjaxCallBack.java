// Stand-in for the afinal library's AjaxCallBack: the result of a FinalHttp request, delivered on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * 请求成功，t是服务器返回的内容
     */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败：t是异常，errorNo是HTTP状态码（连不上时为0），strMsg是错误信息
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
