package nl.bradatec.sanddbuddy.data;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.bradatec.sanddbuddy.R;

/*  Pager adapter for the tutorial: three pages, each showing
 *  a local HTML file (uitleg1..3.html) in a WebView.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    private Context context;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
    }

    // page count
    @Override
    public int getCount() { return 3; }

    // creates the page at the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, because the layout is added to the container
        // explicitly below.
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.activity_uitleg_webview , container, false);

        WebView webview = (WebView) layout.findViewById(R.id.theWebView);
        // Positions 0..2 map to uitleg1..uitleg3.html; for example, position 1 loads uitleg2.html.
        webview.loadUrl("file:///android_asset/uitleg"+(position + 1)+".html");

        container.addView(layout);
        return layout;
    }

    // removes the page at the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object passed in is the layout returned when the page was created.
        container.removeView((View) view);
    }

    // whether the view belongs to the page object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the layout itself, so identity comparison is enough.
        return view == object;
    }
}
