package pellavan.in.mybulletin.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.TabPagerAdapter;
import pellavan.in.mybulletin.model.BulletinItem;
import pellavan.in.mybulletin.ui.fragment.PostRightFragment;
import pellavan.in.mybulletin.ui.fragment.RemovePostRightFragment;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * The owner's post rights of a public board: tab "0" lists the followers who may be given post
 * right (ApiConstants.postList), tab "1" the current holders (ApiConstants.boardList). Both lists
 * are filled from getBoardRightList before the tabs are attached.
 */
public class BulletinRightsActivity extends BaseActivity {
    private PrefStore session;
    private String boardId, boardName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manage_member);
        session = new PrefStore(activity);
        boardName = getIntent().getStringExtra("name");
        boardId = getIntent().getStringExtra("boardId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.action_rights));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadRights();
    }

    private void loadRights() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.boardRightListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    if (resultObj.optString("success").equals("1")) {
                        JSONArray result = resultObj.optJSONArray("result");
                        ApiConstants.postList.clear();
                        ApiConstants.boardList.clear();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject user = result.getJSONObject(i);
                            BulletinItem item = new BulletinItem(user.optString("userId"), user.optString("userName"), user.optString("email"));
                            if (user.optString("isPostRight").equals("1")) {
                                ApiConstants.boardList.add(item);
                            } else {
                                ApiConstants.postList.add(item);
                            }
                        }
                        setupTabs();
                    } else {
                        DialogUtils.showDialogWithFinish(activity, resultObj.optString("message"), getString(R.string.app_name), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.showDialogWithFinish(activity, getString(R.string.unexpected_response), getString(R.string.app_name), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.boardNameKey, boardName);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }

    private void setupTabs() {
        Bundle bundle = new Bundle();
        bundle.putString("boardId", boardId);
        bundle.putString("name", boardName);
        PostRightFragment giveRight = new PostRightFragment();
        giveRight.setArguments(bundle);
        RemovePostRightFragment removeRight = new RemovePostRightFragment();
        removeRight.setArguments(bundle);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(giveRight, "Followers");
        adapter.addFragment(removeRight, "Post Rights");
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentItem")));
        ((TabLayout) findViewById(R.id.tabHost)).setupWithViewPager(viewPager);
    }
}
