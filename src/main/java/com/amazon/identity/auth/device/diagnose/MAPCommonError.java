/*
 * Defines a fixed set of diagnostic error kinds, each of which carries the ordered text lines to
 * be logged when that problem is found. Each constant passes its strings to the varargs
 * constructor, which stores them as a list in a public field that callers read directly.
 */
package com.amazon.identity.auth.device.diagnose;

import java.util.Arrays;
import java.util.List;

public enum MAPCommonError {
    /**
     * Every constant's lines are kept in the order written, so multi-line messages read top to
     * bottom when logged one after another.
     */
    PandaForbiddenError("MAP can't register the account because your device type is not on-boarded with PandaService, please file a on-board SIM with us.",
                        "https://wiki.example/index.php/IdentityServices/PandaService/Onboarding"),
    /**
     * Possible causes are split into separate numbered strings, so each becomes its own list
     * element; they are not one joined message.
     */
    SSLHandshakeException("MAP received a SSLHandShakeException while making https connection. It is usually caused by:",
                                         "1. MAP do certificate pinning on root CAs for AuthenticatedURLConnection in production mode.",
                                                          "If you are using AuthenticatedURLConnection to call devo endpoints, you need to switch MAP to devo mode.",
                                                                           "See https://wiki.example/index.php/IdentityServices/Mobile/DevoPreprodProdSwitch/UserGuide",
                                  "2. Your prod service's certificate is not issued by MAP trusted root cert.",
                                "3. Your device is connected to http proxy.",
                             "4. Your device's clock is not set correctly, which may cause SSL handshake fail",
                          "5. Your connection is under Man-In-The-Middle attack",
                       "https://wiki.example/index.php/DigitalSecurity/CertificatePinningFAQ",
                    "MAP certificate pinning list: https://code.example/packages/MAPAndroidLib/blobs/mainline/--/pinned-ca-roots.pem"),
	DevoProdSwitchError("Please make sure you strictly follow our guidance before you do a devo/pre-prod/prod switch,",
	                             "most problems are caused by missing one or more steps during switching.",
	                             "Check https://wiki.example/index.php/IdentityServices/Mobile/DevoPreprodProdSwitch/UserGuide for detail"),
	DeviceFulfillmentError("Please make sure your device is fulfilled on DMS.",
	                                     "At least one of the UserData is missing"),
    MetricsComponentMissingError("Your application is not integrated with metrics component or the component version is too old. ",
            "Please refer to https://short.example/metrics-component to consume correct metrics component. ",
            "This is a hard requirement since MAP version: https://wiki.example/bin/view/IdentityServices/Mobile/MAP/Integ-Release/02-13-2018/",
            "MOBI team will not give operation support if your app does not integrate metric component."),

    DCMIntegrationError("You application integrate with metrics component in a wrong way."),

    /**
     * Despite the enum's name, this constant is a warning, and it is stored and read the same way
     * as the errors.
     */
    FeatureDeprecatedWarning( "This is just a WARNING! You are using a deprecated API, please migrate and move away from this API!"),

    /**
     * One-string constants yield a one-element list.
     */
    MinervaIntegrationError( "Improper integration of Minerva metrics component.");

    /**
     * Shared by every caller, because each constant exists once; the list's size is fixed.
     */
    public final List<String> mLogLines;

    private MAPCommonError(String ... lines) {
        // Arrays.asList gives a fixed-size view over the varargs array, so add or remove throws
        // UnsupportedOperationException, while set writes through.
        mLogLines = Arrays.asList(lines);
    }
}
