/*
 * Keeps locally stored purchase receipts in step with a remote receipt service and a static
 * purchase object, and reports whether any stored receipt is still within its expiry date.
 * registerPurchase first runs syncReceipts, which fetches the user's receipts from the service and
 * replaces local rows that share a transaction id. It then obtains the purchase object, registers
 * a listener that reads receipts from the database and writes them back, and calls purchase.c().
 * The static purchase field limits registration to one run until reset clears it, and the listener
 * reads and clears the progress and restartRequired fields after it saves a receipt.
 */
package app.billing;

import app.settings.AppSettings;
import app.core.AppBase;
import app.database.DbUtil;
import app.database.QueryBuilder;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.ComparisonOperator;
import app.db.query.StatementType;
import app.entity.Receipt;
import app.remote.WebServiceRequest;
import app.ui.Dialogs;

import com.codename1.l.a_2;
import com.codename1.l.c;
import com.codename1.l.d;
import com.codename1.r.s;
import com.codename1.r.t;
import com.codename1.s.n;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManager {

	/**
	 * Null until registration succeeds, and again after a failed registration or reset;
	 * registerPurchase does nothing while it is set.
	 */
	private static a_2 purchase;
	/**
	 * If set when the listener saves a receipt, it is dismissed with co() and cleared, so it is
	 * dismissed at most once.
	 */
	private static s progress;
	/**
	 * Read by the listener after each stored receipt to choose between the restart message and a
	 * further purchase.c() call, then set back to false.
	 */
	private static boolean restartRequired = false;

	/**
	 * syncReceipts runs to completion before the purchase object is created, so the listener's
	 * first read sees server-side receipts. Any exception during setup is logged and purchase is
	 * nulled, so a later call tries again. An exception from the first purchase.c() alone is only
	 * logged, and registration stays in place.
	 */
	public static void registerPurchase() {
		if (purchase == null) {
			try {
				syncReceipts();
				purchase = a_2.d();
				d listener = new d() {

					/**
					 * Passes all stored receipts to the callback.
					 *
					 * @param callback listener to invoke when the receipts have
					 * been fetched.
					 */
					@Override
					public void a(final n<c[]> callback) {
						// No condition is added, so every stored Receipt row is converted,
						// whatever its user name.
						QueryBuilder query = new QueryBuilder(StatementType.SELECT, Receipt.class);
						List<Receipt> receipts = null;
						try {
							receipts = (List<Receipt>) AppBase.getDatabase().findAll(query, Receipt.class);
						} catch (WrappedDataException ex) {
							// Do nothing
						}
						// A failed query leaves receipts null; the empty list then still reaches
						// the callback as a zero-length array, so the callback is invoked exactly
						// once per call.
						if (receipts == null) {
							receipts = new ArrayList();
						}
						List<c> entries = new ArrayList<c>();
						for (Receipt receipt : receipts) {
							c entry = new c();
							entry.e((String) receipt.internalId.value);
							entry.c((String) receipt.orderData.value);
							entry.c((Date) receipt.purchaseDate.value);
							entry.b((String) receipt.transactionId.value);
							entry.a(1);
							entry.a((String) receipt.sku.value);
							entry.d((String) receipt.storeCode.value);
							// Cancellation and expiry dates are passed on only when the stored
							// column is non-null.
							if (receipt.cancellationDate.value != null) {
								entry.b((Date) receipt.cancellationDate.value);
							}
							if (receipt.expiryDate.value != null) {
								entry.a((Date) receipt.expiryDate.value);
							}
							entries.add(entry);
						}
						callback.a(entries.toArray(new c[entries.size()]));
					}

					/**
					 * Stores a submitted receipt that is less than a month old.
					 *
					 * @param entry The submitted receipt
					 * @param callback the callback that should receive the
					 * results.
					 */
					@Override
					public void a(c entry, n<Boolean> callback) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(entry.h());
						// The receipt expires one month after the purchase date
						calendar.add(Calendar.MONTH, 1);
						// Example: if entry.h() is 15 March, the cut-off is 15 April, and the
						// entry is stored only if the current time is before it. 31 January
						// becomes 28 or 29 February, because Calendar clamps the day. If the time
						// has already passed, nothing is saved and the callback is never invoked.
						if (calendar.getTime().getTime() > new Date().getTime()) {
							QueryBuilder query = new QueryBuilder(StatementType.SELECT, Receipt.class);
							// Looking up by transaction id makes a resubmitted entry overwrite its
							// row instead of adding a second one; a failed or empty lookup falls
							// back to a new Receipt.
							query.addCondition(Receipt.class, "transactionId", ComparisonOperator.EQUALS, entry.j());
							Receipt receipt = null;
							try {
								receipt = (Receipt) AppBase.getDatabase().findOne(query, Receipt.class);
							} catch (WrappedDataException ex) {
								// Do nothing
							}
							if (receipt == null) {
								receipt = new Receipt();
							}
							receipt.userName.value = AppSettings.getAppUserName();
							receipt.internalId.value = entry.m();
							receipt.objectId.value = entry.d();
							receipt.orderData.value = entry.k();
							receipt.purchaseDate.value = entry.h();
							receipt.quantity.value = entry.i();
							receipt.sku.value = entry.a();
							receipt.storeCode.value = entry.l();
							receipt.transactionId.value = entry.j();
							// Rows saved here are marked not uploaded, unlike rows written by
							// syncReceipts. Their expiry is the computed one-month cut-off, not
							// any date carried by the entry.
							receipt.uploaded.value = false;
							receipt.cancellationDate.value = null;
							receipt.expiryDate.value = calendar.getTime();
							try {
								// A failed save only shows a dialog; the code below still runs and
								// the callback still gets true.
								AppBase.getDatabase().save(receipt);
							} catch (DataException ex) {
								Dialogs.showMessage("Debugging",
										"Failed To Save Receipt: " + ex.getMessage());
							}
							if (progress != null) {
								progress.co();
								progress = null;
							}
							// Both branches report true to the callback. The restart branch passes
							// a Runnable that shows the message to t.c().a, while the other passes
							// one that calls purchase.c() to t.c().c and logs any exception.
							if (restartRequired) {
								t.c().a(new Runnable() {

									@Override
									public void run() {
										Dialogs.showMessage("Subscription Succeeded",
												"Your app will now close, please restart the app for your subscription to be activated");
										t.c().O();
									}
								});
								callback.a(true);
							} else {
								t.c().c(new Runnable() {

									@Override
									public void run() {
										try {
											purchase.c();
										} catch (Exception ex) {
											AppBase.saveLogEntry(0, "Sync Receipts",
													"Failed to Sync Your Receipts: " + ex.getMessage());
										}
									}
								});
								callback.a(true);
							}
							restartRequired = false;
						}
					}
				};

				purchase.a(listener);
				try {
					purchase.c();
				} catch (Exception e) {
					AppBase.saveLogEntry(0, "Sync Receipts", "Failed to Sync Your Receipts: " + e.getMessage());
				}
			} catch (Exception ex) {
				AppBase.saveLogEntry(0, "Register Purchase", "Failed to register the Purchase Object: " + ex.getMessage());
				purchase = null;
			}
		}
	}

	public static boolean hasSubscription() {
		return hasValidReceipt(false);
	}

	public static boolean hasValidReceipt(boolean daysGrace) {
		QueryBuilder query = new QueryBuilder(StatementType.SELECT, Receipt.class);
		List<Receipt> receipts = null;
		try {
			receipts = (List<Receipt>) AppBase.getDatabase().findAll(query, Receipt.class);
		} catch (WrappedDataException ex) {
			return false;
		}
		if (receipts != null && receipts.size() > 0) {
			for (Receipt receipt : receipts) {
				if (receipt.expiryDate.value != null) {
					Calendar current = Calendar.getInstance();
					Calendar expiryDate = Calendar.getInstance();
					expiryDate.setTime((Date) receipt.expiryDate.value);
					if ((current.get(Calendar.YEAR) < expiryDate.get(Calendar.YEAR))
							|| ((current.get(Calendar.YEAR) == expiryDate.get(Calendar.YEAR))
							&& (current.get(Calendar.MONTH) < expiryDate.get(Calendar.MONTH)))
							|| ((current.get(Calendar.YEAR) == expiryDate.get(Calendar.YEAR))
							&& (current.get(Calendar.MONTH) == expiryDate.get(Calendar.MONTH))
							&& (current.get(Calendar.DATE) <= expiryDate.get(Calendar.DATE))
							)
							) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sends FETCH_RECEIPTS with the app user name and works on the rows the request returns. On
	 * status 1 with at least one row, each row that has a transactionId replaces all local rows
	 * with that id by a new Receipt marked uploaded, parsing each date string only when it is
	 * non-empty. Otherwise the local receipts decide. If a valid one exists, the progress
	 * indicator is dismissed silently; if not, a connection-failure message is shown and t.c().O()
	 * is called.
	 */
	public static void syncReceipts() {
		// Fetch the current receipts and see if they have a valid subscription        
		final s[] whirlyProgress = new s[]{new com.codename1.f.a_2().c_()};
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("username", AppSettings.getAppUserName());
		WebServiceRequest wsRequest = WebServiceRequest.create(true);
		List<Map<String, Object>> serviceResult = wsRequest.execute("FETCH_RECEIPTS", vars);
		if (wsRequest.getStatus() == 1
				&& serviceResult != null && !serviceResult.isEmpty()) {
			for (Map<String, Object> entry : serviceResult) {
				// Replace any stored receipts with the same transaction id
				if (entry.containsKey("transactionId")) {
					QueryBuilder query = new QueryBuilder(StatementType.SELECT, Receipt.class);
					query.addCondition(Receipt.class, "transactionId", ComparisonOperator.EQUALS,
							entry.get("transactionId"));
					List<Receipt> receipts = null;
					try {
						receipts = (List<Receipt>) AppBase.getDatabase().findAll(query, Receipt.class);
					} catch (WrappedDataException ex) {
						// Do nothing
					}
					// Every local match is deleted before the new row is saved, so the server copy
					// also replaces rows written earlier by the listener.
					if (receipts != null) {
						for (Receipt receipt : receipts) {
							try {
								AppBase.getDatabase().delete(receipt);
							} catch (DataException ex) {
								// Do nothing
							}
						}
					}
					Receipt newReceipt = new Receipt();
					newReceipt.userName.value = entry.get("userName");
					newReceipt.sku.value = entry.get("sku");
					newReceipt.storeCode.value = entry.get("storeCode");
					newReceipt.transactionId.value = entry.get("transactionId");
					newReceipt.uploaded.value = true;
					// An empty or missing date string leaves that column unset instead of parsing
					// it.
					if (!DbUtil.isEmpty((String) entry.get("cancellationDate"))) {
						newReceipt.cancellationDate.value
								= DbUtil.parseDate((String) entry.get("cancellationDate"));
					}
					if (!DbUtil.isEmpty((String) entry.get("orderDate"))) {
						newReceipt.orderData.value
								= DbUtil.parseDate((String) entry.get("orderDate"));
					}
					if (!DbUtil.isEmpty((String) entry.get("purcahseDate"))) {
						newReceipt.purchaseDate.value
								= DbUtil.parseDate((String) entry.get("purcahseDate"));
					}
					if (!DbUtil.isEmpty((String) entry.get("expiryDate"))) {
						newReceipt.expiryDate.value
								= DbUtil.parseDate((String) entry.get("expiryDate"));
					}
					try {
						AppBase.getDatabase().save(newReceipt);
					} catch (DataException ex) {
						Dialogs.showMessage("Subscription Receipt",
								"Failed to fetch your receipt data. Please try again later");
						t.c().O();
					}
				}
			}
		} else {
			// Reached when the status is not 1 or the service returned no rows.
			if (hasValidReceipt(true)) {
				whirlyProgress[0].co();
				whirlyProgress[0] = null;
			} else {
				whirlyProgress[0].co();
				Dialogs.showMessage("Subscription",
						"Failed to connect to the server to check your subscription status. "
						+ "Please try again later.");
				t.c().O();
				whirlyProgress[0] = null;
			}
		}
		// Only the success path still holds the indicator here, so it is dismissed once at the
		// end.
		if (whirlyProgress[0] != null) {
			whirlyProgress[0].co();
		}
	}

	/**
	 * Lets the next registerPurchase call sync and register again; the listener already given to
	 * the old object is not detached here.
	 */
	public static void reset() {
		purchase = null;
	}

}
