package pellavan.in.mybulletin.ui;

/**
 * Google login: the same sign-in as the Facebook one, with the Google service.
 */
public class AuthenticationGmailActivity extends AuthenticationFBActivity {

    @Override
    protected String provider() {
        return "google";
    }
}
