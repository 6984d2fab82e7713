/*
 * Runs a paged tutorial: a ViewPager filled by TutorialPagerAdapter, with one button that steps
 * through the pages and then hands off to MenuActivity. The click handler reads only the pager's
 * current item. Back presses are swallowed, so the button is the only way out.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.TutorialPagerAdapter;

public class UitlegActivity extends BaseActivity {

    TutorialPagerAdapter pagerAdapter;

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uitlegpager);
        setupToolbarWithNav("Uitleg",false);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter=new TutorialPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        Button button=(Button)findViewById(R.id.login_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 and 1 move on to the next page. Any later page opens the menu and
                // finishes, so the tutorial leaves the back stack.
                if (pager.getCurrentItem()==0) {
                    pager.setCurrentItem(1,true);
                } else if (pager.getCurrentItem()==1) {
                    pager.setCurrentItem(2,true);

                }else {
                    Intent i = new Intent(UitlegActivity.this, MenuActivity.class);

                    UitlegActivity.this.startActivity(i);
                    UitlegActivity.this.finish();
                }
            }
        });
    }

    /**
     * Left empty without calling super, so the back key does nothing and the tutorial can only be
     * left through the button.
     */
    @Override
    public void onBackPressed() {

    }
}
