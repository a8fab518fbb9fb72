// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.net;

/**
 * A failed request, with the kind of failure in type.
 */
public class NetError extends Exception {

    /** 数据解析异常 */
    public static final int ParseError = 0;
    /** 无连接异常 */
    public static final int NoConnectError = 1;
    /** 无数据返回异常 */
    public static final int NoDataError = 3;
    /** 其他异常 */
    public static final int OtherError = 4;

    private int type;

    public NetError(String message, int type) {
        super(message);
        this.type = type;
    }
}
