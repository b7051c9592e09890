/*
 * Main screen that hosts a WebView for the app's pages and a navigation drawer whose items set the
 * title and load a URL taken from string resources. onCreate fills the drawer header from
 * ServerClient labels, shows a shared loading dialog and calls setupWebView. setupWebView enables
 * JavaScript, registers a JsBridge object, installs the page and file chooser clients and loads
 * the login URL. The page client shows and dismisses the loading dialog around each load and hands
 * links for other hosts to other apps. The chrome client opens a camera-or-file chooser, and
 * onActivityResult passes the chosen URI back through the stored callback.
 */
package com.ralvomex.ep2pm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import databinding.UiWebViewBinding;

public class UIWebView extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
     * the first press never exits.
     */
    public long lastBackPress;
    public ServerClient session = new ServerClient();
    public WebView webView;

    public Uri photoUri = null;
    public AppBarConfiguration appBarConfig;
    public Menu menu;
    /**
     * Static, so every instance shares it; it is set to null after a dismissal, and onPageStarted
     * creates a new dialog only when it is null.
     */
    public static ProgressDialog loadingDialog;

    public TextView userTypeView;
    public TextView empNameView;
    public TextView jdpInfoView;
    public ImageView headerImage;
    public LinearLayout headerContainer;

    public UiWebViewBinding binding;
    public WebSettings webSettings;
    /**
     * Pending callback from the page's file input; it holds until onActivityResult delivers a
     * result or a new chooser request cancels it with null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * "file:"-prefixed absolute path of the temp image the camera writes to; it is used as the
     * result when the camera returns no data URI.
     */
    public String cameraPhotoPath;

      /**
       * Static accessors that let the inner client classes read and replace the shared dialog and
       * this activity's file chooser state.
       */
      public static ProgressDialog getLoadingDialog() {
          return loadingDialog;
      }

      public static ProgressDialog setLoadingDialog(ProgressDialog dialog) {
          loadingDialog = dialog;
          return loadingDialog;

      }

      public static ValueCallback getFilePathCallback(UIWebView activity) {
          return activity.filePathCallback;

    }

      public static ValueCallback setFilePathCallback(UIWebView activity, ValueCallback callback) {
          activity.filePathCallback = callback;
          return callback;

    }

      public static File createImageFileFor(UIWebView activity) throws IOException {

          return activity.createImageFile();

    }

      public static String getCameraPhotoPath(UIWebView activity) {

          return activity.cameraPhotoPath;

    }

      public static String setCameraPhotoPath(UIWebView activity, String path) {
          activity.cameraPhotoPath = path;
          return activity.cameraPhotoPath;

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The nav host controller handles Up first, and the default behaviour runs only when it
        // does not consume the event.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_uiweb_view);
        return NavigationUI.navigateUp(navController, appBarConfig)
                || super.onSupportNavigateUp();
    }
    public final File createImageFile() throws IOException {
        // The timestamp only has second resolution, but createTempFile adds its own unique part to
        // the name, so two calls in the same second still give different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Files go into the shared public Pictures directory; createTempFile throws IOException if
        // the file cannot be created there.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
          // Each item sets a title and loads the matching resource URL; the three leave items all
          // share the "e-Leave" title. An id not handled here just closes the drawer.
          if (id == R.id.nav_home) {
            setTitle("Home");
            webView.loadUrl(getString(R.string.url_home));
        } else if (id == R.id.nav_data) {
            setTitle("e-Data");
            webView.loadUrl(getString(R.string.url_data));

        } else if (id == R.id.nav_leave) {
            setTitle("e-Leave");
            webView.loadUrl(getString(R.string.url_leave));
        } else if (id == R.id.nav_leave_replace) {
            setTitle("e-Leave");
            webView.loadUrl(getString(R.string.url_leave_replace));
        } else if (id == R.id.nav_leave_cancel) {
            setTitle("e-Leave");
            webView.loadUrl(getString(R.string.url_leave_cancel));
        } else if (id == R.id.nav_claim) {
            setTitle("e-Claim");
            webView.loadUrl(getString(R.string.url_claim));
        } else if (id == R.id.nav_medical) {
            setTitle("e-Medical");
            webView.loadUrl(getString(R.string.url_medical));
        } else if (id == R.id.nav_financial) {
            setTitle("e-Financial");
            webView.loadUrl(getString(R.string.url_financial));
        } else if (id == R.id.nav_training) {
            setTitle("e-Training");
            webView.loadUrl(getString(R.string.url_training));
        } else if (id == R.id.nav_loan) {
            setTitle("e-Loan");
            webView.loadUrl(getString(R.string.url_loan));
        } else if (id == R.id.nav_time) {
            setTitle("Clocking Status");
            webView.loadUrl(getString(R.string.url_time));
        } else if (id == R.id.nav_subtime) {
            setTitle("My Subordinate Clocking");
            webView.loadUrl(getString(R.string.url_subtime));
        } else if (id == R.id.nav_recent) {
            setTitle("Recent");
            webView.loadUrl(getString(R.string.url_recent));
        } else if (id == R.id.nav_msg) {
            setTitle("Message");
            webView.loadUrl(getString(R.string.url_msg));
        } else if (id == R.id.nav_dash) {
            setTitle("Dashboard");
            webView.loadUrl(getString(R.string.url_dash));
        } else if (id == R.id.nav_alert) {
            setTitle("Alert");
            webView.loadUrl(getString(R.string.url_alert));
        } else if (id == R.id.nav_review) {
            setTitle("Review");
            webView.loadUrl(getString(R.string.url_review));
        } else if (id == R.id.nav_auth) {
            // The settings item opens UISetting and returns early, so the WebView keeps its
            // current page.
            Intent intent = new Intent(UIWebView.this, UISetting.class);
            startActivity(intent);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_logout) {
            // logout finishes this activity, and the drawer is still closed afterwards.
            logout();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears the stored login flag, sets the ServerClient code to 1, opens LoginActivity and
     * finishes this screen so Back cannot return to it.
     */
    public void logout(){
        SharedPreferences.Editor editor;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        editor.remove("PREFS_PROPERTY_LOGIN");
        editor.commit();
        session.setCode(1);
        Intent intent = new Intent(UIWebView.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this stays ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = UiWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBar.toolbar);
        DrawerLayout drawer = binding.drawerLayout;
        NavigationView navigationView = binding.navView;

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfig = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow)
                .setDrawerLayout(drawer)
                .build();
        // The controller from the nav host fragment drives the Up button and the drawer.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_uiweb_view);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
        NavigationUI.setupWithNavController(navigationView, navController);
        // This replaces the item listener that setupWithNavController installed, so drawer clicks
        // reach onNavigationItemSelected instead of navigating.
        navigationView.setNavigationItemSelectedListener(this);
        webView = this.findViewById(R.id.uiWebview);
        // This dialog is replaced further down; the replacement is given the same message again
        // just before it is shown.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading content...");

        View headerView = navigationView.getHeaderView(0);
        menu = navigationView.getMenu();

        userTypeView = headerView.findViewById(R.id.usr_type);
        empNameView = headerView.findViewById(R.id.emp_name);
        jdpInfoView = headerView.findViewById(R.id.jdp_info);
        headerImage = headerView.findViewById(R.id.imgHeader);
        headerContainer = headerView.findViewById(R.id.containerHeader) ;
        loadingDialog = new ProgressDialog(UIWebView.this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        String appName,ver,empName, jdpInfo,imagePath,deptCode,userType;
        // At least six labels are expected, in order: app name, version, employee name, info text,
        // dept code and user type. Fewer entries throw IndexOutOfBoundsException.
        List<String> userSetting = session.getLabels();
        appName = userSetting.get(0);
        ver = userSetting.get(1);
        empName = userSetting.get(2);
        jdpInfo = userSetting.get(3);
        deptCode = userSetting.get(4);
        userType = userSetting.get(5);
        System.out.println("Dept check :"+deptCode);
        empNameView.setText(empName);
        jdpInfoView.setText(jdpInfo);
        // The codes E, S and N each pick a label and a header colour; any other code leaves the
        // text and background from the layout.
        if(userType.equals("E")){
            userTypeView.setText("Expert User");
            headerContainer.setBackgroundColor(Color.parseColor("#4A73AD"));

        } else if(userType.equals("S")){
            userTypeView.setText("Supervisor User");
            headerContainer.setBackgroundColor(Color.parseColor("#DD4391"));
        } else if(userType.equals("N")){
            userTypeView.setText("Normal User");
            headerContainer.setBackgroundColor(Color.parseColor("#3a3633"));
        }
        ImageView imageView = headerView.findViewById(R.id.imageView);
        // The image URL is the root URL followed directly by the dept code. Concatenation turns a
        // null part into the text "null", so the checks below really test for an empty string and
        // a found ImageView.
        imagePath = session.getRootUrl()+deptCode;
        if (imagePath != null && !imagePath.isEmpty() && imageView!=null) {
            Picasso.get().load(imagePath)
                    .into(imageView);
        }

        // Any failure while showing the dialog or setting up the WebView is rethrown unchecked,
        // which ends the activity's creation.
        try{
            loadingDialog.setMessage("Loading content...");
            loadingDialog.show();
            setupWebView();
        } catch(Exception e){
            throw new RuntimeException(e);
        }



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.u_i_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings action only sets the title and shows a toast; both branches still fall
        // through to the default handling.
        if (id == R.id.action_settings) {
            setTitle("Home");
            Toast.makeText(getBaseContext(), "Setting", Toast.LENGTH_LONG).show();
        } else if(id == R.id.action_logout){
            logout();
        }

        return super.onOptionsItemSelected(item);
    }
    /*WEBViewClient STARTS*/
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // After a dismissal the shared dialog is nulled so the next onPageStarted makes a
                // fresh one. If it is already null, isShowing throws, the catch logs it and the
                // method returns.
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                    setLoadingDialog(null);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog created in onCreate and still set is reused rather than stacked.
            if (getLoadingDialog() == null) {
                setLoadingDialog(new ProgressDialog(UIWebView.this));
                getLoadingDialog().show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL with "mailto:" anywhere in it goes to an external app through ACTION_VIEW.
            if (url.contains("mailto:")) {
                Context c = view.getContext();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                c.startActivity(i);
                return true;
            }
            Uri target = Uri.parse(url);
            // Links to the root host or the current page's host load inside this WebView; anything
            // else is offered to other apps. Every path returns true, so the WebView never loads a
            // URL on its own.
            if (isAppHost(target.getHost(), view.getUrl())) {
                view.loadUrl(url);
                return true;
            }
            try {
                // If no app can open the link, the exception is logged and the link is dropped.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Hosts are compared ignoring case. A null link host gives false, and a null root or
         * current host never matches, because equalsIgnoreCase returns false for null.
         */
        private boolean isAppHost(String host, String currentUrl) {
            if (host == null) {
                return false;
            }
            String rootUrl = session.getRootUrl();
            String rootHost = rootUrl == null ? null : Uri.parse(rootUrl).getHost();
            String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
            return host.equalsIgnoreCase(rootHost) || host.equalsIgnoreCase(currentHost);
        }
    }
    /*WEBChromeClient STARTS*/
    public class FileChooserChromeClient extends WebChromeClient{

        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> mUploadMessage, FileChooserParams fileChooserParams) {
            // An earlier file request that is still pending is answered with null first, so the
            // page is not left waiting on it.
            if (getFilePathCallback(UIWebView.this) != null) {
                getFilePathCallback(UIWebView.this).onReceiveValue(null);
            }
            setFilePathCallback(UIWebView.this,mUploadMessage);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera is offered only when some app can handle image capture and the target
            // file could be created.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFileFor(UIWebView.this);
                    takePictureIntent.putExtra("PhotoPath", getCameraPhotoPath(UIWebView.this));
                } catch (IOException ex) {

                }

                if (photoFile != null) {
                    setCameraPhotoPath(UIWebView.this, "file:" + photoFile.getAbsolutePath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            // The picker for any openable file is the main intent; the camera intent, if kept, is
            // added as an extra initial choice.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(chooserIntent, 1);

            return true;
        }

    }
    /*EXTERNAL JS LINKING STARTS*/
    public class JsBridge {

        /**
         * The context argument is ignored; the methods reach the outer activity and its session
         * directly.
         */
        public JsBridge(Context context) {

        }

        @JavascriptInterface
        public void attachURL(String fileName) {
            // The page passes a path that is appended to the root URL and opened in an external
            // viewer.
            Uri Url = Uri.parse(session.getRootUrl()+fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Url);
            startActivity(intent);
        }
        @JavascriptInterface
        public void attachAnyURL(String fileName) {
            // The page's string is opened as given, with no root URL added.
            Uri Url = Uri.parse(fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Url);
            startActivity(intent);
        }
        @JavascriptInterface
        public void logoutTriger() {logout();}
        @JavascriptInterface
        public void callGmap(String clockType,String appRoute) {
              // Starts MapsActivity with the clock type under "clock_type" and the route under
              // "ot".
              Intent i = new Intent(UIWebView.this, MapsActivity.class);
              Bundle bundle = new Bundle();
              bundle.putString("clock_type", clockType);
              bundle.putString("ot", appRoute);
              i.putExtras(bundle);
              startActivity(i);

        }



    }

    /*EXTERNAL JS LINKING ENDS*/
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The WebView is created in onCreate, so it exists by the time state is restored here.
        webView.restoreState(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // The static reference is cleared so the dialog does not outlive this activity.
        setLoadingDialog(null);
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes, or a result with no pending callback, go to the default handling.
        if (requestCode != 1 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // A camera capture returns no data URI, so the saved photo path is used; a picked file
            // returns its URI as the data string. A cancelled or failed result leaves results
            // null.
            if (intent == null || intent.getData() == null) {
                if (cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // The callback is always answered, with null when nothing was chosen, and then cleared so
        // the next chooser request does not cancel it.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }
    public final void setupWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        JsBridge jsBridge = new JsBridge(this);
        // Page scripts see the bridge as window.AndroidFunction.
        webView.addJavascriptInterface(jsBridge,"AndroidFunction");
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The first page is the login URL built by ServerClient.
        webView.loadUrl(session.buildLoginUrl());
        // If the WebView lacks focus right after the load starts, the dialog is dismissed and
        // nulled, and onPageStarted then creates a new one.
        if(!webView.hasFocus()) {
            loadingDialog.dismiss();
            setLoadingDialog(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The page's clearModal script runs on every back press, before the drawer check.
        webView.loadUrl("javascript:clearModal()");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press within 2000 ms exits. For example, presses at t and t+1500 exit, but
            // a press at t+2500 shows the toast again and resets the timer.
            if (lastBackPress + 2000 > System.currentTimeMillis()) {
                // If two time back key is pressed in 2 seconds, exit the app
                super.onBackPressed();
                finish();
            } else {
                Toast.makeText(getBaseContext(), "Tap back button in order to exit", Toast.LENGTH_LONG).show();
                lastBackPress = System.currentTimeMillis();
            }
        }
    }


}
