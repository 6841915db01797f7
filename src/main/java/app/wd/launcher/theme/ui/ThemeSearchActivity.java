/*
 * Searches themes by keyword and lists the results. The layout is set in onCreate, and
 * onContentChanged then binds the views, adds an error header and a recommend footer to the list,
 * and wires the listeners. Pressing the keyboard's search action runs search, which flips to the
 * loading child, queries the API asynchronously, fills the shared result list and flips back. On
 * success the keyword is appended to a file by a background task. Tapping a result opens its
 * detail screen.
 */
package app.wd.launcher.theme.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.mvplist.ThemeInfo;
import app.wd.launcher.mvplist.detail.ThemeDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.CachedApiClient;
import unnamed.DataReporter;
import unnamed.Logger;
import unnamed.ThemeGridAdapter;
import unnamed.ThemeListResponse;

public class ThemeSearchActivity extends Activity implements TextWatcher, View.OnClickListener
        , AbsListView.OnScrollListener, TextView.OnEditorActionListener,
        ThemeGridAdapter.OnThemeItemClickListener {
    private static final String TAG = ThemeSearchActivity.class.getSimpleName();

    private TextView mTvBack;
    private EditText mEtText;
    private ImageView mImgClean;
    private ThemeGridAdapter mSearchAdapter;

    private ViewFlipper mViewFlipper;
    private TextView mTvError;
    private ListView mLvSearch;
    /**
     * Backing list shared with mSearchAdapter; it must exist before setContentView, because
     * onContentChanged hands it to the adapter.
     */
    private ArrayList<ThemeInfo> mSearchThemeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchThemeList = new ArrayList<>();
        setContentView(R.layout.activity_theme_search);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mEtText = (EditText) findViewById(R.id.et_text);
        mImgClean = (ImageView) findViewById(R.id.img_clean);
        mViewFlipper = (ViewFlipper) findViewById(R.id.vf_content);
        mLvSearch = (ListView) findViewById(R.id.lv_search);

        // Header and footer live inside the list, so they scroll with the results; both start
        // hidden.
        mVwtError = getLayoutInflater().inflate(R.layout.activity_theme_search_error, null);
        mVwRecommend = getLayoutInflater().inflate(R.layout.activity_theme_search_recommend, null);
        mTvError = (TextView) mVwtError.findViewById(R.id.tv_error);
        mTvError.setVisibility(View.GONE);
        mVwRecommend.setVisibility(View.GONE);
        mSearchAdapter = new ThemeGridAdapter(this,mSearchThemeList,2);

        // Headers and footers are added before setAdapter, because older ListView implementations
        // reject addHeaderView once an adapter is set.
        mLvSearch.addHeaderView(mVwtError);
        mLvSearch.addFooterView(mVwRecommend);
        mLvSearch.setAdapter(mSearchAdapter);
        mSearchAdapter.setItemClickListener(this);
        mEtText.setOnEditorActionListener(this);
        mEtText.addTextChangedListener(this);
        mTvBack.setOnClickListener(this);
        mImgClean.setOnClickListener(this);
        mLvSearch.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clean:
                // Clearing the text also fires onTextChanged, which hides the button as well.
                mEtText.setText("");
                mImgClean.setVisibility(View.GONE);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View v, ThemeInfo item) {
        ThemeDetailActivity.startDetail(this,item);
    }

    private void search() {
        // Empty input or a single space does nothing; other whitespace-only input still goes
        // through and is trimmed to an empty query.
        if (TextUtils.isEmpty(mEtText.getText().toString()) || " ".equals(mEtText.getText().toString())) {
            return;
        }

        mTvError.setVisibility(View.GONE);
        // Child 1 is shown while the request is in flight; both the response and the failure path
        // return to child 0.
        mViewFlipper.setDisplayedChild(1);
        new CachedApiClient(this).getApiService()
                .searchTheme(mEtText.getText().toString().trim())
                .enqueue(new Callback<ThemeListResponse>() {
                    @Override
                    public void onResponse(Call<ThemeListResponse> call, Response<ThemeListResponse> response) {
                        ThemeListResponse body = response.body();
                        // Success needs a body whose length field is positive; the rows then come
                        // from body.themes, and the report records the trimmed keyword with that
                        // count.
                        if (body != null && body.length > 0) {
                            // Results replace the rows from any earlier search.
                            mSearchThemeList.clear();
                            mSearchThemeList.addAll(body.themes);
                            mSearchAdapter.notifyDataSetChanged();
                            DataReporter.report(ThemeSearchActivity.this, "search_keyword",
                                    ThemeSearchActivity.this.mEtText.getText().toString().trim(), "" + body.length);
                        } else {
                            // On an empty result the rows from the earlier search stay, and the
                            // error header is shown above them.
                            mTvError.setVisibility(View.VISIBLE);
                        }
                        // Posting the scroll to the top lets the list lay out the new rows first.
                        mLvSearch.post(new Runnable() {
                            @Override
                            public void run() {
                                mLvSearch.setSelection(0);
                            }
                        });
                        mViewFlipper.setDisplayedChild(0);
                        // The keyword is read from the field again, so it is whatever the field
                        // holds when the response arrives, with a trailing comma as the separator.
                        new SaveKeywordTask().execute(new String[]{ThemeSearchActivity.this.mEtText.getText().toString().trim() + ","});
                    }

                    @Override
                    public void onFailure(Call<ThemeListResponse> call, Throwable t) {
                        mTvError.setVisibility(View.VISIBLE);
                        mViewFlipper.setDisplayedChild(0);
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (null != mSearchAdapter) {
            mSearchAdapter.setBucket(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private View mVwtError;
    private View mVwRecommend;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while there is text.
        if (s.length() > 0) {
            mImgClean.setVisibility(View.VISIBLE);
        }
        if (s.length() == 0) {
            mImgClean.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Static, so it holds no reference to the activity; it reaches the files directory through
     * LauncherApp instead.
     */
    static class SaveKeywordTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            File file = new File(LauncherApp.getInstance().getFilesDir(), "keyword.txt");
            FileOutputStream outputStream = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                Logger.logVerbose(TAG, file.getAbsolutePath());
                // Append mode keeps the keywords from earlier searches, e.g. searching for a and
                // then b leaves "a,b," in the file.
                outputStream = new FileOutputStream(file, true);
                // Only params[0] is written, encoded with the platform default charset.
                outputStream.write(params[0].getBytes());
                outputStream.flush();
            } catch (IOException e) {
                // Failures are only logged, so a lost keyword never reaches the UI.
                Logger.logDebugError(TAG, e.getMessage(), e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Logger.logDebugError(TAG, e.getMessage(), e);
                }
            }
            return null;
        }
    }

}
