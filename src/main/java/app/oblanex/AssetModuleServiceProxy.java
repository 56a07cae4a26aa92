/*
 * A client stub that reaches the remote asset module service through an IBinder, under the
 * interface descriptor passed to the BinderProxy base. Every method writes the same layout: the
 * string first, then an optional typed list, then each Bundle preceded by a 1 marker, and last the
 * callback. The remote side must read the fields in exactly this order for the given transaction
 * code.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

import ipc.BinderProxy;

/**
 * Binder proxy for the asset module service. Each call writes its arguments to a parcel and
 * sends it with its own transaction code.
 */
public final class AssetModuleServiceProxy extends BinderProxy implements AssetModuleService {

    public AssetModuleServiceProxy(IBinder iBinder) {
        // The descriptor string must match the one the service side checks, or the remote end will
        // not accept the transactions.
        super(iBinder, "com.google.android.play.core.oblanex.protocol.IAssetModuleService", 2);
    }

    @Override
    public final void transaction6(String charSequence, Bundle intent, Bundle extras, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(charSequence);
        int loaded = ParcelHelper.LOADED;
        // The 1 marks a present Parcelable. Because writeToParcel is called on intent directly,
        // both Bundle arguments must be non-null.
        data.writeInt(1);
        intent.writeToParcel(data, 0);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        // The callback is cast to IBinder, so the object passed in must itself be a binder, or a
        // ClassCastException is thrown before anything is sent.
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(6, data);
    }

    @Override
    public final void transaction11(String charSequence, Bundle bundle, Bundle bundle2, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(charSequence);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        data.writeInt(1);
        bundle2.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(11, data);
    }

    @Override
    public final void transaction5(String charSequence, Bundle bundle, AssetModuleCallback iStateCallback) {
        // This layout is shared with transaction10: one string, one Bundle and the callback, with
        // no second Bundle.
        Parcel data = obtainData();
        data.writeString(charSequence);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(5, data);
    }

    @Override
    public final void transaction7(String charSequence, Bundle intent, Bundle extras, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(charSequence);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        intent.writeToParcel(data, 0);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(7, data);
    }

    @Override
    public final void transaction14(String charSequence, List<Bundle> list, Bundle bundle, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(charSequence);
        // writeTypedList writes the element count followed by each Bundle; a null list is written
        // as a count of -1.
        data.writeTypedList(list);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(14, data);
    }

    @Override
    public final void transaction10(String string, Bundle intent, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(string);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        intent.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(10, data);
    }

    @Override
    public final void transaction9(String string, Bundle intent, Bundle extras, AssetModuleCallback iStateCallback) {
        Parcel data = obtainData();
        data.writeString(string);
        int loaded = ParcelHelper.LOADED;
        data.writeInt(1);
        intent.writeToParcel(data, 0);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        data.writeStrongBinder((IBinder) iStateCallback);
        sendTransaction(9, data);
    }
}
