/*
 * Pairs a tab title with a content fragment. Each getFragment call copies this item's message and
 * key onto that fragment before returning it.
 */
package mine;

/**
 * pager 某一项
 */
public class PagerItem {

	private String mTitle,mMsg,mKey;

	private ContentFragment cf;

	public PagerItem(String title,String msg,String key,ContentFragment fragment) {
		mMsg =msg;
		mKey = key;
		mTitle = title;
		cf = fragment;
	}

	public ContentFragment getFragment() {
		cf.mMsg = mMsg;
		cf.mKey = mKey;
		return cf;
	}

	public String getTitle() {
		return mTitle;
	}

}
