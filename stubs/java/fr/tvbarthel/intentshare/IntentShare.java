// Stand-in for fr.tvbarthel.intentshare.IntentShare of the intentshare library: builds a share
// of a text and lets the user pick the app through Android's chooser. The mail, Facebook and
// Twitter variants are kept with the share; the chooser sends every app the text and the subject.
package fr.tvbarthel.intentshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentShare {
    private final Context context;
    private CharSequence chooserTitle;
    private String text;
    private String mailSubject;
    private String mailBody;
    private Uri facebookBody;
    private String twitterBody;

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare chooserTitle(CharSequence chooserTitle) {
        this.chooserTitle = chooserTitle;
        return this;
    }

    public IntentShare text(String text) {
        this.text = text;
        return this;
    }

    public IntentShare mailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
        return this;
    }

    public IntentShare mailBody(String mailBody) {
        this.mailBody = mailBody;
        return this;
    }

    /** The link shared to Facebook; only http(s) links are kept. */
    public IntentShare facebookBody(Uri facebookBody) {
        String scheme = facebookBody == null ? null : facebookBody.getScheme();
        this.facebookBody = "http".equals(scheme) || "https".equals(scheme) ? facebookBody : null;
        return this;
    }

    public IntentShare twitterBody(String twitterBody) {
        this.twitterBody = twitterBody;
        return this;
    }

    /** Starts the chooser for a plain-text ACTION_SEND of the text and the subject. */
    public void deliver() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (mailSubject != null) send.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        Intent chooser = Intent.createChooser(send, chooserTitle);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
