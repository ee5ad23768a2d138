package pay;

import android.content.Context;

/**
 * Stand-in for the payment SDK (支付宝/微信/银联 recharge), which is not rebuilt here.
 * It never takes money: every payment answers unpaid, unless a test has set it paid with setPaid(true).
 */
public class PayService {
	private static boolean paid = false;

	/** For tests only: make the payments answer paid (true) or unpaid (false). */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Pays money (yuan) in; returns true when the payment went through. */
	public static boolean pay(Context context, String money) {
		return paid;
	}
}
