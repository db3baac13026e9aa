// Stand-in for the Facebook and Google sign-in services, which can't be had here. It answers at
// once with the account that the system property "signin.<provider>" names as "email,name", and
// cancels (null) when the property is not set.
package signin;

import java.util.UUID;

public class SignInService {
    public final String email, name, token;

    private SignInService(String email, String name) {
        this.email = email;
        this.name = name;
        // Random here, unlike real provider tokens, which the provider can verify.
        this.token = UUID.randomUUID().toString();
    }

    public static SignInService signIn(String provider) {
        String account = System.getProperty("signin." + provider);
        if (account == null || !account.contains(",")) {
            return null;
        }
        String[] parts = account.split(",", 2);
        return new SignInService(parts[0].trim(), parts[1].trim());
    }
}
