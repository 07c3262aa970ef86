/*
 * Shows a paged list of featured books fetched from a web service, with a banner ad and optional
 * tips dialogs. onCreate starts a worker thread that fills messages through initData and posts
 * success or failure to hInitialization. That handler builds the list on the main thread in
 * SetupListView. The footer's Load more button repeats this through refreshData and hRefresh,
 * which append only the new page through RefreshListView. The from/to window, the messages list
 * and the destroyed flag are shared by the worker threads and the handlers, and any failure ends
 * in a dialog that closes the activity.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.infoscreen.InfoScreen;
import apps.free.book.en.thriller.lazythumbnails.LazyAdapter;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.mybooks.MyBooks;
import apps.free.book.en.thriller.mybooks.ParentActivity;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.network.BookParser;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class Featured extends ParentActivity {
    /**
     * Codes the worker threads post to both handlers; a non-empty messages list after the fetch
     * counts as success.
     */
    protected static final int INITIALIZE_FAILURE = 1;
    protected static final int INITIALIZE_SUCCESS = 0;
    private ListView lv;
    private ProgressDialog pd;
    private boolean destroyed = false;
    private LazyAdapter adapter;
    /**
     * Bounds of the page requested next, sent as the from and to query parameters. Each Load more
     * shifts both by STEP_LOAD_MORE, so with a step of 10 the first request asks for 1 to 10 and
     * the second for 11 to 20.
     */
    private int from = 1, to = ConstStrings.STEP_LOAD_MORE;

    /**
     * messages holds every book shown so far, in row order, so a clicked row position indexes it
     * directly. more_messages holds only the page fetched by the latest refreshData.
     */
    private List<BookMessage> messages, more_messages;

    /**
     * Only the mount state of external storage is checked, not free space; both handlers refuse to
     * show the list unless it is mounted.
     */
    public boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Dismisses the progress dialog first, because every failure path reaches here while it is
     * showing. The alert cannot be cancelled, so the user must pick a button, and both buttons
     * finish this activity.
     */
    private void showFailure(String message) {
        pd.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Bookshelf", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Bookshelf closes this screen and then opens MyBooks in its place; Exit
                        // below only closes it.
                        finish();
                        Intent newIntent = new Intent();
                        newIntent.setClass(Featured.this, MyBooks.class);
                        startActivity(newIntent);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void onResume() {
        super.onResume();
        // Stores this activity in MarketingCommon's static parent field each time it returns to
        // the front.
        MarketingCommon.parent = this;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.featured);

        // Must run after setContentView, because loadAd looks the ad view up in that layout.
        loadAd();

        // Starts as an empty list so initData's catch block has a list to clear and the thread's
        // isEmpty check has something to test.
        messages = new ArrayList<BookMessage>();

        // Indeterminate progress dialog that stays up until SetupListView or showFailure dismisses
        // it.
        pd = ProgressDialog.show(Featured.this, "", "Please wait ...", true);

        // Keeps the network call off the main thread. Only the result code crosses back through
        // hInitialization, and the handler then reads the messages field.
        Thread dataInitializationThread = new Thread() {

            @Override
            public void run() {
                initData();
                if (!messages.isEmpty()) {
                    hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
                } else {
                    hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
                }
            }
        };

        dataInitializationThread.start();
    }

    /**
     * Fetches the first window for category 39 and replaces messages with the parsed books. Any
     * exception leaves messages empty, which the caller reports as INITIALIZE_FAILURE. An empty
     * page from the server is reported the same way.
     */
    private void initData() {
        try {

            BookParser parser = new BookParser("http://books.example/Service.asmx/GetFeatured?idCategory="
                    + 39 + "&user=API_USER&pass=API_PASSWORD&from=" + from + "&to="
                    + to);
            messages = parser.parse();
        } catch (Exception e) {
            messages.clear();
        }
    }

    /**
     * Moves the window one step forward before requesting, then appends the new page to messages
     * and keeps it in more_messages for RefreshListView. An empty page still counts as success,
     * because messages keeps the earlier books. An exception clears messages, so the caller posts
     * INITIALIZE_FAILURE and the error dialog follows.
     */
    private void refreshData() {
        try {
            from += ConstStrings.STEP_LOAD_MORE;
            to += ConstStrings.STEP_LOAD_MORE;

            BookParser parser = new BookParser("http://books.example/Service.asmx/GetFeatured?idCategory="
                    + 39 + "&user=API_USER&pass=API_PASSWORD&from=" + from + "&to="
                    + to);

            more_messages = parser.parse();

            messages.addAll(more_messages);
        } catch (Exception e) {
            messages.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything else so that handler messages arriving after destruction are
        // ignored.
        destroyed = true;
        // adapter and lv stay null when the first load failed, so the exception here is swallowed.
        // Stopping the image loader thread and detaching the adapter only apply once the list was
        // built.
        try {
            adapter.imageLoader.stopThread();
            lv.setAdapter(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread after a successful refresh. It splits only the new page into
     * parallel arrays, one entry per book in the same order, and hands them to LoadMore so the
     * adapter appends rows after the existing ones. Row positions therefore still line up with
     * messages.
     */
    private void RefreshListView() {
        List<String> titles = new ArrayList<String>(more_messages.size());
        List<String> thumbnails = new ArrayList<String>(more_messages.size());
        List<String> authors = new ArrayList<String>(more_messages.size());
        List<String> rateds = new ArrayList<String>(more_messages.size());
        List<String> prises = new ArrayList<String>(more_messages.size());
        List<String> comments = new ArrayList<String>(more_messages.size());
        for (BookMessage msg : more_messages) {
            titles.add(msg.getTitle());
            thumbnails.add(msg.getThumbnail());
            authors.add(msg.getAuthor());
            rateds.add(msg.getRated());
            prises.add(msg.getPrise());
            comments.add(msg.getComments());
        }

        adapter.LoadMore(titles.toArray(new String[more_messages.size()]),
                thumbnails.toArray(new String[more_messages.size()]),
                authors.toArray(new String[more_messages.size()]),
                rateds.toArray(new String[more_messages.size()]),
                prises.toArray(new String[more_messages.size()]),
                comments.toArray(new String[more_messages.size()]));

        // Makes the ListView redraw with the appended rows.
        adapter.notifyDataSetChanged();

        pd.dismiss();

    }

    /**
     * Builds the list once, after the first page loads. It makes the same parallel arrays as
     * RefreshListView but from all of messages, then adds a footer holding the Load more button,
     * the adapter and the row click handler.
     */
    private void SetupListView() {

        List<String> titles = new ArrayList<String>(messages.size());
        List<String> thumbnails = new ArrayList<String>(messages.size());
        List<String> authors = new ArrayList<String>(messages.size());
        List<String> rateds = new ArrayList<String>(messages.size());
        List<String> prises = new ArrayList<String>(messages.size());
        List<String> comments = new ArrayList<String>(messages.size());
        for (BookMessage msg : messages) {
            titles.add(msg.getTitle());
            thumbnails.add(msg.getThumbnail());
            authors.add(msg.getAuthor());
            rateds.add(msg.getRated());
            prises.add(msg.getPrise());
            comments.add(msg.getComments());
        }

        lv = (ListView) findViewById(R.id.list_featured_books);

        View footer = getLayoutInflater().inflate(R.layout.footer_view, null);

        // Added before setAdapter, which older ListView versions require. Passing false makes the
        // footer row itself not selectable, so only its button reacts.
        lv.addFooterView(footer, null, false);

        adapter = new LazyAdapter(this, titles.toArray(new String[messages.size()]),
                thumbnails.toArray(new String[messages.size()]),
                authors.toArray(new String[messages.size()]),
                rateds.toArray(new String[messages.size()]),
                prises.toArray(new String[messages.size()]),
                comments.toArray(new String[messages.size()]));
        lv.setAdapter(adapter);
        pd.dismiss();
        /* Click listener */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches an index in messages because rows follow its order and the
                // footer comes after all of them. The book reaches InfoScreen as a Serializable
                // extra under "CurrentBook".
                BookMessage currBook = messages.get(position);
                Bundle bS = new Bundle();
                bS.putSerializable("CurrentBook", currBook);

                Intent i = new Intent(Featured.this, InfoScreen.class);

                i.putExtras(bS);
                startActivity(i);
            }
        });

        // Load more runs the shared listener field, which starts the refresh thread.
        Button b = (Button) findViewById(R.id.footer_button_loadMore);
        b.setOnClickListener(listener);
    }

    /**
     * Handles the result of a Load more. It is created as a field while the activity is
     * constructed, so it is bound to the main thread and may touch views. It checks destroyed
     * first because the worker may finish after the activity is gone. On success it appends rows;
     * a missing SD card or an empty list shows the error dialog.
     */
    Handler hRefresh = new Handler() {
        public void handleMessage(Message msg) {
            if (destroyed) return;
            switch (msg.what) {
                case INITIALIZE_SUCCESS:
                    if (isSdPresent()) {
                        RefreshListView();
                    } else {
                        showFailure("No space left on your device, maybe your SDCard is full or not ready.");
                    }
                    break;
                case INITIALIZE_FAILURE:
                    showFailure("Server does not response, check your device connection please.");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes the same decisions as hRefresh, but for the first load: on success it builds the list
     * with SetupListView instead of appending.
     */
    Handler hInitialization = new Handler() {
        public void handleMessage(Message msg) {
            if (destroyed) return;
            switch (msg.what) {
                case INITIALIZE_SUCCESS:
                    if (isSdPresent()) {
                        SetupListView();
                    } else {
                        showFailure("No space left on your device, maybe your SDCard is full or not ready.");
                    }
                    break;
                case INITIALIZE_FAILURE:
                    showFailure("Server does not response, check your device connection please.");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows a new progress dialog, replacing pd, then fetches the next page off the main thread
     * and reports to hRefresh. RefreshListView or showFailure dismisses the dialog. The isEmpty
     * check is on the full list, so it fails only when refreshData cleared it.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View arg0) {
            pd = ProgressDialog.show(Featured.this, "", "Please wait ...", true);
            Thread dataRefreshThread = new Thread() {

                @Override
                public void run() {
                    refreshData();

                    if (!messages.isEmpty()) {
                        hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
                    } else {
                        hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
                    }
                }

            };
            dataRefreshThread.start();
        }
    };

    /**
     * Saves the tips checkbox state, using the same name for the preferences file and for the key.
     */
    public void setTipsAppearance(boolean flag) {

        SharedPreferences mShareRefs_numberbook = getSharedPreferences("TIPS_APPEARANCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = mShareRefs_numberbook.edit();

        editor.putBoolean("TIPS_APPEARANCE", flag);
        editor.commit();
    }

    /**
     * Defaults to true when nothing was stored, so the tips checkbox starts ticked.
     */
    public boolean getTipsAppearance() {
        SharedPreferences mShareRefs_numberbook = getSharedPreferences("TIPS_APPEARANCE", MODE_PRIVATE);
        return mShareRefs_numberbook.getBoolean("TIPS_APPEARANCE", true);
    }

    /**
     * Shows one tip and chains the next one from its Next button, since temp is index plus one. A
     * call with index 0 shows the given message, and Next then shows the download tip with index 1
     * (temp 2). Next again shows the reading tip with index 2 (temp 3), and a further Next just
     * closes. Both buttons store the checkbox state before acting.
     */
    public void ShowTips(String message, final int index) {

        final int temp = index + 1;

        final View tipsView = LayoutInflater.from(this).inflate(R.layout.tips, null);
        TextView textView = (TextView) tipsView.findViewById(R.id.tips_message);
        textView.setText(message);
        final CheckBox checkBox = (CheckBox) tipsView.findViewById(R.id.tips_appearance);
        if (getTipsAppearance()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tips")
                .setView(tipsView)
                .setCancelable(false)
                .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (checkBox.isChecked()) {
                            setTipsAppearance(true);
                        } else {
                            setTipsAppearance(false);
                        }

                        if (temp == 1) {
                            ShowTips(
                                    "DOWNLOAD BOOK: The books you downloaded are saved on your"
                                            + " SD card in the vBooksFree directory. Before reading a book, you have to download that book.",
                                    1);
                        } else if (temp == 2) {
                            ShowTips(
                                    "READING: When you stop reading a book, we will remember which"
                                            + " page you were reading and bring you right back to that page"
                                            + " the next time you open the book.", 2);
                        } else {
                            dialog.cancel();
                        }

                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (checkBox.isChecked()) {
                            setTipsAppearance(true);
                        } else {
                            setTipsAppearance(false);
                        }

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opens here and closes in onStop, so it spans the time the screen is
        // visible.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Shows and loads the banner unless MarketingCommon.isAdsRemoved is set. In that case the view
     * is disabled and set to GONE so it takes no layout space.
     */
    @Override
    public void loadAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        if (!MarketingCommon.isAdsRemoved){
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);

            // Start loading the ad.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    FlurryAgent.logEvent("banner_Loaded", FlurryEvent.defaultParams());
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    FlurryAgent.logEvent("banner_Closed", FlurryEvent.defaultParams());
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    FlurryAgent.logEvent("banner_LoadFaild", FlurryEvent.defaultParams());
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    FlurryAgent.logEvent("banner_LeftApplication", FlurryEvent.defaultParams());
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    FlurryAgent.logEvent("banner_Opened", FlurryEvent.defaultParams());
                    super.onAdOpened();
                }
            });

            // The emulator is registered as a test device, so requests made from it receive test
            // ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
                    .build();
            adView.loadAd(adRequest);
        } else{
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }
}
