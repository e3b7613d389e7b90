/*
 * Polls once per second while a service instance exists, counting ticks toward the sync interval.
 * When the interval is reached with an idle service and a connected network, it resets the count
 * and starts a new online file listing. It reads and writes the service's status, tick count and
 * settings fields directly.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Objects;

public final class SyncPollingTask implements Runnable {

    public final SyncService service;

    public SyncPollingTask(SyncService syncService) {
        this.service = syncService;
    }

    @Override
    public final void run() {
        // roda enquanto o serviço existir, uma verificação por segundo
        while (SyncService.instance != null) {
            try {
                Thread.sleep(1000);
                if (service.autoSyncEnabled) {
                    // só prossegue se não houver sincronização em andamento nem pausa
                    if(!(service.status.code > 1)) {
                        // espere o contador chegar ao tempo definido
                        if (service.elapsedTicks == service.syncIntervalSeconds) {

                            Context context = KuroReaderApp.getInstance();
                            Objects.requireNonNull(context);

                            boolean haveConnectedWifi = false;

                            // verifica a conexão com a internet
                            try {
                                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                // Counts any active network that is both available and connected;
                                // a lookup failure leaves it false, so the attempt waits for the
                                // next second.
                                haveConnectedWifi = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
                            } catch(Exception e){
                                e.printStackTrace();
                            }

                            // se houver conectividade
                            if (haveConnectedWifi) {
                                // e ela não está sendo utilizada em uma operação remota
                                if(!(service.status.code > 1)){
                                    // Reset before starting so the next interval counts from this
                                    // attempt; the status is checked again just above because it
                                    // may have changed during the connectivity lookup.
                                    service.elapsedTicks = 0;

                                    service.updateOnlineFilesImpl();
                                }
                            }
                        } else {
                            service.elapsedTicks++;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running until instance becomes null.
                KuroReaderApp.getInstance().broadcastLog("SyncService -> bindRoutine() -> Loop : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
