package lannetro.in.app.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lannetro.in.app.Fragment.CollectBrowniesFragment;
import lannetro.in.app.Fragment.Homefragment;
import lannetro.in.app.Fragment.VoucherRedeemHistoryFragment;
import lannetro.in.app.R;

/**
 * Holds every screen's fragment in R.id.container, with a drawer that opens the redemption
 * history. The back key follows backcount, which the fragments set.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * 0 on the home screen, 1 on a screen opened from home, 2 on a campaign's question screen.
     */
    public static int backcount;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the menu icon on the toolbar and opens the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.nav_myredeems) {
                    fragments(new VoucherRedeemHistoryFragment());
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // On a re-creation the fragment manager restores the screen shown before.
        if (savedInstanceState == null) {
            fragments(new Homefragment());
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (backcount == 1) {
            fragments(new Homefragment());
        } else if (backcount == 2) {
            fragments(new CollectBrowniesFragment());
        } else {
            // Home screen: leave the app.
            super.onBackPressed();
        }
    }

    /**
     * Fragments replacement code
     */
    private void fragments(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }
}
