// Stand-in for amazon.os.AmazonUserManager (the device's UserManager extension, absent here): profile
// questions answered from UserManager's users; a child profile is a restricted user.
package amazon.os;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.IUserManager;
import android.os.UserManager;
import java.util.List;

public class AmazonUserManager extends UserManager {
    private final Context mContext;

    public AmazonUserManager(Context context, IUserManager service) {
        super(context, service);
        mContext = context;
    }

    private List<UserInfo> users() {
        return getUsers();
    }

    /** Whether the device allows more than one profile. */
    public boolean supportsMultipleProfiles() {
        return UserManager.supportsMultipleUsers();
    }

    public boolean isUserAChild(int userId) {
        for (UserInfo user : users()) {
            if (user.id == userId) {
                return user.isRestricted();
            }
        }
        return false;
    }

    /** Whether any child profile exists; {@code includeDying} also counts profiles being removed. */
    public boolean doChildrenExist(boolean includeDying) {
        for (UserInfo user : users()) {
            if (user.isRestricted() && (includeDying || !user.partial)) {
                return true;
            }
        }
        return false;
    }
}
