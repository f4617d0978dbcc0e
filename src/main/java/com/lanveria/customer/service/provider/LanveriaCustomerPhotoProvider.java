/*
 * Plain FileProvider subclass; all behaviour comes from the AndroidX FileProvider it extends.
 */
package com.lanveria.customer.service.provider;

import androidx.core.content.FileProvider;

public class LanveriaCustomerPhotoProvider extends FileProvider{
}
