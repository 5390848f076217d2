/*
 * Application entry point: onCreate stores the instance in I, sets up the shared ImageLoader with
 * default settings, then runs productFlavorsStringAction.init. Code that reads I, or calls
 * ImageLoader, before onCreate has run sees null or a loader that is not set up.
 */
package net.cylalix.app.eyu;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.productFlavorsStringAction;

public class EyuApplication extends Application {
    public static EyuApplication I;

    /**
     * Null until setJyUser runs; nothing here clears it again.
     */
    private JyUser jyUser;

    @Override
    public void onCreate() {
        super.onCreate();
        I = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        productFlavorsStringAction.init();
    }

    public JyUser getJyUser() {
        return jyUser;
    }

    /**
     * Sign-in is not part of this code: this is where it hands over the signed-in user.
     */
    public void setJyUser(JyUser jyUser) {
        this.jyUser = jyUser;
    }
}
