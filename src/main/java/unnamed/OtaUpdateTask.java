package unnamed;

/**
 * The update of one sensor from its row in the main list: after its link is dropped, the DFU is
 * started off the main thread; DelegatingHolder shows the progress on the main screen.
 */
public final class OtaUpdateTask implements Runnable {
    public final DfuStarter request = new DfuStarter();
    public FirmwareEntry firmware;
    public final String mac;

    public OtaUpdateTask(android.content.Context context, String mac, FirmwareEntry firmware) {
        this.mac = mac;
        this.firmware = firmware;
        request.context = context;
        request.device = BeaconUtils.findDevice(mac);
        request.firmware = MessageSender.firmwareUrl(firmware.code);
        request.firmwareType = 0;
        request.listener = new DelegatingHolder(0, this);
    }

    @Override
    public void run() {
        new Thread(new DeferredAction(11, mac, request)).start();
    }
}
