/*
 * AsyncTask that checks whether a product's download URL can be reached, and if so activates the
 * product locally. The background step sends a one-byte range GET. Only a 206 reply of length 1
 * yields TRUE; any other status or any exception yields FALSE. On the UI thread, a TRUE result
 * builds a LocalProduct from the ShopProduct and the service's current content, then activates it
 * with a ProductAddConsumer that receives the stored list.
 */
package com.taldedor.player;

import android.os.AsyncTask;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ShopProduct;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class ProductActivationTask extends AsyncTask
    {
        public final MediaPlayerService player;
        public final URL                url;
        public final ShopProduct        product;
        public final ArrayList          list;

        public ProductActivationTask(MediaPlayerService service, final URL url, final ShopProduct product, final ArrayList items)
        {
            this.player = service;
            this.url = url;
            this.product = product;
            this.list = items;
        }

        @Override
        public final Object doInBackground(Object[] prms)
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Asking only for byte 0 keeps the probe to one byte. A server that honours ranges
                // replies 206 with Content-Length 1, which is exactly the condition checked below.
                connection.setRequestProperty("Range", "bytes=0-0");
                connection.setDoInput(true);
                connection.connect();
                // For example, a 200 from a server that ignores Range, or a 404, both fall to the
                // else branch and return FALSE.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && connection.getContentLength() == 1)
                {
                    connection.disconnect();
                    return Boolean.TRUE;
                }
                else
                    connection.disconnect();
            }
            catch (Exception e)
            {
                // Connect or read timeouts after 5000 ms land here too and end in FALSE.
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        public final void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if (!(boolean) result)
                return;
            // currentContent is read at completion, not at start, because subtitle, authors, id
            // and cover come from it. If the service has no current content, the activation is
            // dropped.
            if (player.currentContent == null)
                return;
            LocalProduct localProduct = new LocalProduct();
            localProduct.setDownloadLink(url.toString());
            localProduct.setProductId(product.getProductId());
            localProduct.setName(product.getName());
            localProduct.setSubTitle(player.currentContent.getSubtitle());
            localProduct.setAuthor(player.currentContent.getAuthors());
            localProduct.setContentId(player.currentContent.getId());
            localProduct.setFormatId(product.getFormatId());
            // setAbn receives the product id, the same value given to setProductId.
            localProduct.setAbn(product.getProductId());
            localProduct.setKey("");
            localProduct.setActivationType(LocalProduct.ActivationType.UnKnown);
            localProduct.setAttributes(product.getAttributesJson().toString());
            localProduct.setArtworkLink(player.currentContent.getXLargeCoverLink());
            localProduct.setOnline(true);

            // The consumer is handed the same list that was passed to the constructor, together
            // with the newly built product.
            localProduct.activate(player, null, new ProductAddConsumer(player, list, localProduct), true);
        }
    }
