/*
 * Logs in to the XMPP server in the background for AutoLoginService. It returns early when either
 * stored encrypted credential is empty. Otherwise it decrypts the password and logs in through the
 * shared XmppTool connection. It records the login state, user id, name, roster and pid on the
 * Service singleton, marks the service logged in and starts MessageBackGroundListenService. After
 * the credential check, every outcome bumps the service's counter and sends its handler a message
 * with what set to 2.
 */
package com.bravinix.app.backGroundService;

import android.content.Intent;
import android.os.Message;

import com.bravinix.app.data.Service;
import com.bravinix.app.utils.DESEncrypt;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

import org.jivesoftware.smack.XMPPException;

class LoginRunnable
        implements Runnable {
    LoginRunnable(AutoLoginService autoLoginService) {
        this.autoLoginService = autoLoginService;
    }

    public void run() {
        try {
            // This return happens before the inner try, so empty credentials produce no counter
            // increment and no handler message.
            if ("".equals(this.autoLoginService.getEncryptedUserId())
                    || "".equals(this.autoLoginService.getEncryptedPassword())) {
                return;
            }
            System.out.println("OpenFire正在登录中……");
            try {
                // The login uses getLoginName, while the user id recorded below is decrypted
                // separately from getEncryptedUserId.
                XmppTool.getConnection().login(
                        this.autoLoginService.getLoginName(),
                        DESEncrypt.decrypt(
                                this.autoLoginService.getEncryptedPassword(), "KEY_HERE"));
                System.out
                        .println("XMPPClientLogged in as "
                                + XmppTool.getConnection().getUser());
                Service.getInstance().setXmppLogin(XmppTool.getConnection().isConnected());
                Service.getInstance().setCurrentLoginUserId(DESEncrypt.decrypt(
                        this.autoLoginService.getEncryptedUserId(), "KEY_HERE"));
                System.out.println("OpenFire登陆完毕……");
                // The display name comes from the service's preferences and is only stored when
                // present.
                String name = this.autoLoginService.getPreferences().getString("name", null);
                if (name != null)
                    Service.getInstance().setCurrentLoginUserNameString(name);
                this.autoLoginService.setLoggedIn(true);
                Service.getInstance().currentRoster = XmppTool.getConnection().getRoster();
                Service.getInstance().currentUserPID = this.autoLoginService.getPid();

                Intent MessageBackGroundListenIntent = new Intent(this.autoLoginService, MessageBackGroundListenService.class);
                this.autoLoginService.startService(MessageBackGroundListenIntent);
            } catch (XMPPException e) {
                // A rejected login closes the shared connection.
                XmppTool.closeConnection();
                System.err.println("XMPPClient Log in failed...");
            } catch (IllegalStateException e) {
                if (Service.getInstance().XmppLoginStatus()) {
                    System.err.println("XMPPClient Already Log in...");
                    this.autoLoginService.setLoggedIn(true);
                    Service.getInstance().currentRoster = XmppTool.getConnection().getRoster();
                } else {
                    XmppTool.closeConnection();
                }
            } finally {
                // The finally block runs on success and on both handled failures, so the handler
                // hears about every attempt that got past the credential check.
                this.autoLoginService.incrementCounter(1);

                Message msg = new Message();
                msg.what = 2;
                this.autoLoginService.getHandler().sendMessage(msg);
            }
        } catch (Throwable t) {
            // Rethrow unchanged, including checked exceptions, since run() cannot declare them
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the caller's inferred unchecked type rethrows any Throwable unchanged, without
     * wrapping; the RuntimeException return type only lets callers write throw in front of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The service whose credentials, preferences, handler and counter this runnable uses.
     */
    final AutoLoginService autoLoginService;
}
