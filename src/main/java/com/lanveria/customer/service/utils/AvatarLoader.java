/*
 * Loads an avatar image into an ImageView through Picasso, choosing the source from the client
 * config held by ConversationManager. Both methods follow the same path. If the manager is null or
 * the configured URI is empty, the bundled default drawable is shown. Otherwise the configured
 * image is requested, with the default drawable as a placeholder while it loads.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ConversationManager;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AvatarLoader {

    /**
     * Reads the service avatar URI from the client config and passes it to Picasso unchanged; the
     * user argument plays no part in picking the image.
     */
    public static void loadAvatarByUsername(Context context, String user, ImageView view) {

        final ConversationManager conversationManager = ConversationManager.getInstanceWithContext(context);
        if (conversationManager != null) {
            String avatarPath = conversationManager.getClientConfig().getServiceAvatarUri();
            if (!TextUtils.isEmpty(avatarPath)) {
                Picasso.with(context).load(avatarPath)
                        .placeholder(R.drawable.lanveria_kefu_default_avatar)
                        .into(view);
            } else {
                Picasso.with(context).load(R.drawable.lanveria_kefu_default_avatar).into(view);
            }
        } else {
            Picasso.with(context).load(R.drawable.lanveria_kefu_default_avatar).into(view);
        }
    }

    public static void loadCachedAvatar(Context context, ImageView view) {

        final ConversationManager conversationManager = ConversationManager.getInstanceWithContext(context);
        if (conversationManager != null) {
            String cachedPath = conversationManager.getClientConfig().getAvatarUri();
            if (!TextUtils.isEmpty(cachedPath)) {
                // If the cached value names an existing local file, it is loaded through a file
                // Uri. Any other non-empty value, such as a remote address, goes to Picasso as a
                // plain string.
                File target = new File(cachedPath);
                if (target.exists()) {
                    Picasso.with(context).load(Uri.fromFile(target))
                            .placeholder(R.drawable.lanveria_kefu_default_avatar)
                            .into(view);
                } else {
                    Picasso.with(context).load(cachedPath)
                            .placeholder(R.drawable.lanveria_kefu_default_avatar)
                            .into(view);
                }
            } else {
                Picasso.with(context).load(R.drawable.lanveria_kefu_default_avatar).into(view);
            }
        } else {
            Picasso.with(context).load(R.drawable.lanveria_kefu_default_avatar).into(view);
        }
    }
}
