/*
 * Decides what happens when a page asks to open a non-web url. handleUrl sends tel, dial, mail and
 * intent urls straight to a launch. handleScheme checks other scheme urls against regex rules from
 * QbConfigBridge and an in-memory allow list, then launches at once, asks the user through a
 * dialog, or does nothing. The rule map is built lazily on first use, and dialogShowing stops a
 * second dialog while one is open. Launch failures are swallowed, so callers get no signal when
 * nothing opened.
 */
package com.tencent.mtt.miniqb.basemodule.scheme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.QbConfigBridge;
import com.tencent.mtt.miniqb.basemodule.info.DateUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.info.HostFilter;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchemeIntentHandler {
    /**
     * Maps a scheme to the page hosts recorded by allowInvoke; null until allowInvoke first runs.
     */
    private Map<String, List<String>> invokeAllowList;
    /**
     * Maps each compiled url pattern to the filter of page hosts allowed to launch urls it
     * matches; loadSchemeRules fills it.
     */
    private Map<Pattern, HostFilter> schemeRules;
    private Context context;
    /**
     * True from showing a prompt until any of its buttons is clicked; while it is set,
     * handleScheme returns at once.
     */
    boolean dialogShowing = false;

    public SchemeIntentHandler(Context context) {
        this.context = context;
    }

    private void loadSchemeRules() {
        StringTokenizer tk;
        // Rules load only once, but an empty map, as when the bridge returns null, is rebuilt on
        // the next call.
        if ((schemeRules != null) && (schemeRules.size() > 0))
            return;

        schemeRules = new HashMap<Pattern, HostFilter>();
        List<String> domainList = QbConfigBridge.getInstance().getDomainList(128);
        if (domainList != null) {
            Iterator<String> it = domainList.iterator();
            while (it.hasNext()) {
                String rule = it.next();
                // Each entry is "pattern|host|host...": e.g. "^foo:|hostA|hostB" maps ^foo: to
                // hostA and hostB, while "^foo:" alone gets the wildcard "*".
                tk = new StringTokenizer(rule, "|");
                if (tk.countTokens() >= 1) {
                    String template = tk.nextToken().trim();
                    if (!TextUtils.isEmpty(template)) {
                        Pattern pa = null;
                        try {
                            // An invalid regex leaves pa null, and the entry is skipped.
                            pa = Pattern.compile(template);
                        } catch (Exception e) {
                        }
                        if (pa != null) {
                            HostFilter hf = new HostFilter();
                            // A pattern followed only by blank host tokens gets an empty filter
                            // rather than the wildcard.
                            if (tk.hasMoreTokens()) {
                                while (tk.hasMoreTokens()) {
                                    String url = tk.nextToken().trim();
                                    if (!TextUtils.isEmpty(url)) {
                                        hf.addRule(url);
                                    }
                                }
                            } else {
                                hf.addRule("*");
                            }
                            schemeRules.put(pa, hf);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds BROWSABLE before launching. From API 16 it uses the if-needed form with request code
     * -1, which does not start a new instance when the intent resolves to the calling activity.
     * Errors are ignored.
     */
    private void startIntentSafely(Activity activity, Intent intent) {
        if (intent != null) {
            try {
                intent.addCategory("android.intent.category.BROWSABLE");
                if (DeviceUtils.getSdkVersion() < 16)
                    activity.startActivity(intent);
                else
                    activity.startActivityIfNeeded(intent, -1);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("NewApi")
    public void handleScheme(Context context, final String pageUrl, final String url, int sdk) {
        Intent intent = null;

        // Empty urls and two specific scheme prefixes are never handled here.
        if (TextUtils.isEmpty(url) || url.startsWith("wyciwyg://") || url.startsWith("alipay://"))
            return;

        try {
            // Flag 1 is Intent.URI_INTENT_SCHEME, so "intent:" urls are decoded into action and
            // extras. Clearing component and selector stops the url from naming an exact target
            // and leaves resolution to intent filters. A parse error leaves intent null.
            intent = Intent.parseUri(url, 1);
            intent.setComponent((ComponentName) null);
            if (DeviceUtils.getSdkVersion() >= 15)
                intent.setSelector(null);
        } catch (Exception e) {
        }
        final Activity activity;

        try {
            // A prompt needs an Activity, and only one prompt can be open at a time.
            if ((context == null) || (dialogShowing) || (!(context instanceof Activity)))
                return;

            activity = (Activity) context;
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = null;
            info = pm.resolveActivity(intent, 0);

            // resolvable is false when no installed activity handles the intent.
            boolean resolvable = (intent != null) && (info != null);
            loadSchemeRules();
            final String host = DateUtils.getHostFromUrl(pageUrl);
            // The page's host, not the target url, is checked against the filter of the first
            // pattern that matches url.
            boolean hostRuleAllow = matchesSchemeRule(url, host);
            if (hostRuleAllow) {
                startIntentSafely(activity, intent);
                return;
            }
            // A mid-page view in mode 1 skips all further checks and launches directly.
            if ((MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.getMode() == 1)) {
                startIntentSafely(activity, intent);
            } else {
                final String scheme = url.substring(0, url.indexOf(":"));
                boolean findInAllowList = isInvokeAllowed(scheme, host);
                // Only resolvable urls not yet recorded for this host get a prompt; in every other
                // case nothing is launched.
                if ((resolvable) && (!hostRuleAllow) && (!findInAllowList)) {
                    // The message names the app that would open the url.
                    String msg = String.format(ResourceUtil.getString("scheme_invoke"),
                            activity.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo));
                    DialogBuilder dialog = new DialogBuilder();
                    dialog.setTitle((String) null);
                    dialog.setFirstButton(ResourceUtil.getString("scheme_invoke_allow"), 1);
                    dialog.setSecondButton(ResourceUtil.getString("scheme_invoke_denial"));
                    dialog.setMessage(msg);
                    final Intent target = intent;
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogShowing = false;
                            // Any click first clears dialogShowing. Click id 100 launches the
                            // saved intent. Id 101 only records the scheme and host, so later
                            // requests for that pair are dropped without a prompt.
                            switch (view.getId()) {
                                case 100:
                                    startIntentSafely(activity, target);
                                    return;
                                case 101:
                                    allowInvoke(scheme, host);
                            }
                        }
                    });
                    dialog.create().show();
                    // Set after show, so the flag stays false if building the dialog throws.
                    dialogShowing = true;
                }
            }
        } catch (Exception e) {
        }
    }

    public void dialNumber(String number) {
        if (!StrUtils.isEmpty(number)) {
            // The whole url, e.g. "tel:123", becomes the data Uri. 268435456 is
            // FLAG_ACTIVITY_NEW_TASK, needed when context is not an Activity.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(number));
            intent.addFlags(268435456);
            try {
                if (this.context != null)
                    this.context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private boolean isInvokeAllowed(String scheme, String host) {
        int i = 0;
        // True only when the list exists and holds host under scheme; a null list means nothing is
        // recorded.
        if ((invokeAllowList != null) && (invokeAllowList.containsKey(scheme))
                && (invokeAllowList.get(scheme).contains(host)))
            i = 1;

        return i != 0;
    }

    void allowInvoke(String scheme, String domain) {
        if (invokeAllowList == null) {
            invokeAllowList = new HashMap<String, List<String>>();
        }

        // Gets or lazily creates the host list for the scheme and adds the domain only once, so
        // repeated calls leave no duplicates.
        List<String> domainSet = invokeAllowList.containsKey(scheme) ? invokeAllowList.get(scheme)
                : new ArrayList<String>();
        if (!invokeAllowList.containsKey(scheme)) {
            invokeAllowList.put(scheme, domainSet);
        }

        if (!domainSet.contains(domain))
            domainSet.add(domain);
    }

    private boolean matchesSchemeRule(String url, String pageUrl) {
        // HashMap iteration order is unspecified, so when several patterns match url, which one
        // decides is not fixed. The first match's filter result is returned without trying later
        // patterns.
        Iterator<Pattern> it = schemeRules.keySet().iterator();

        while (it.hasNext()) {
            Pattern p = it.next();
            Matcher m = p.matcher(url);

            if (m.find())
                return ((HostFilter) schemeRules.get(p)).matches(pageUrl);
        }

        return false;
    }

    public void sendMail(String mail) {
        if (mail == null)
            return;
        String mailURI = null;
        // e.g. "a@b" becomes "mailto:a@b", while a string already starting with "mailto" is used
        // as is.
        if (!mail.startsWith("mailto")) {
            mailURI = "mailto:" + mail;
        } else {
            mailURI = mail;
        }
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(mailURI));
        intent.setFlags(269484032);
        try {
            if (this.context != null) {
                this.context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {

            // With no SENDTO handler, it falls back to the launch intent of the platform email
            // package; if that is absent or fails, nothing happens.
            try {
                Intent i = context.getPackageManager().getLaunchIntentForPackage("com.android.email");
                context.startActivity(i);
            } catch (Exception exp) {
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public void openIntentUri(String url) {
        try {
            // Same parsing and stripping as handleScheme, but it launches with no rule or prompt
            // check; syntax errors and unresolvable intents are ignored.
            Intent intent = Intent.parseUri(url, 1);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent((ComponentName) null);
            if (DeviceUtils.getSdkVersion() >= 15)
                intent.setSelector(null);
            if (this.context != null)
                try {
                    this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
        } catch (URISyntaxException e) {
        }
    }

    // Handle candidate urls (ext.tel: mail: intent. ...)
    // @returns True if handled, false if not
    public boolean handleUrl(String url) {
        // handled reports that the url type was recognised, not that an activity opened; a mail
        // url with no address returns false, so the caller can treat it as unhandled.
        boolean handled = true;
        if (UrlUtils.isTelUrl(url) || UrlUtils.isDialUrl(url)) {
            this.dialNumber(url);
        } else if (UrlUtils.isMailUrl(url)) {
            String mailTo = UrlUtils.getMailAddress(url);
            if (mailTo != null)
                this.sendMail(mailTo);
            else
                handled = false;
        } else if (UrlUtils.isIntentUrl(url)) {
            this.openIntentUri(url);
        } else {
            handled = false;
        }

        return handled;
    }

}
