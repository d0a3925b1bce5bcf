package abs.la.webservices;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.CountTransaction;
import abs.la.dao.LAResponse;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservice.HttpTransportSeSecured;
import abs.la.webservice.WebServiceUtil;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Uploads one kind of transaction per task, chosen by the operation name. The response is parsed
 * and persisted inside one database transaction.
 */
public class UploadCustomerDataWebService extends
		AbstractProgressableAsyncTask<SoapObject, LAResponse> {
	private static final String TAG = "DonwloadCustomerData";
	public static final String OPERATION_UPLOAD_COUNTS = "uploadCountsLAv2";
	public static final String OPERATION_UPLOAD_SCANS = "uploadScansLAv2";
	public static final String OPERATION_UPLOAD_OCC_LEVELS = "uploadOccLevelsLAv2";
	public static final String OPERATION_UPLOAD_PROD_SEQ_CHANGES = "uploadProdSeqChgsLAv2";
	
	private final Context sourceActivity;
	private final AbstractProgressableAsyncTask thisTaskInstance;
	private LAResponse laResponse;

	/**
	 * @param operation
	 *            must be one of the constants OPERATION_UPLOAD_COUNTS,
	 *            OPERATION_UPLOAD_SCANS, OPERATION_UPLOAD_OCC_LEVELS,
	 *            OPERATION_UPLOAD_PROD_SEQ_CHANGES
	 */
	public UploadCustomerDataWebService(Context callerActivity, String operation) {
		super(operation, callerActivity);
		this.sourceActivity = callerActivity;
		this.requesterContext = callerActivity;
		// Kept in a field so the anonymous Callable in parseSOAPResponse can pass the task itself;
		// inside that Callable, plain "this" would be the Callable.
		this.thisTaskInstance = this;
	}

	/**
	 * Builds the SOAP request for the task's operation.
	 * 
	 * @throws Exception
	 */
	public SoapObject createRequest(List<CountTransaction> countTransactions,
			List<ScanTransaction> scanTransactions,
			List<OccupationLevelTransaction> occupationLevelTransactions,
			List<ProductSeqChangeTransaction> productSeqChangeTransactions,
			boolean contForRestOfDay) throws Exception {

		// Create SoapObject, add any arguments and return the object
		final SoapObject soapObject = new SoapObject(
				"http://absws4mobile.webservices.absgroup/", wsMethodName);

		// arg1
		soapObject.addProperty("arg1", WebServiceUtil.getMobileDeviceInfo());

		// if the operation is the one for counts upload, send also the counts
		// transactions
		if (wsMethodName.equals(OPERATION_UPLOAD_COUNTS)) {
			// arg.2
			if (countTransactions != null) {
				// Each count becomes its own repeated "arg2" element. All of them are added before
				// arg3 and arg4, so they come first in the request.
				for (CountTransaction countTx : countTransactions) {
						SoapObject countSoapTransaction = new SoapObject();
						countSoapTransaction.addAttribute("CU",
								countTx.getCustomer().getCustomerId());
						// -1 stands for "no consumption point", because the attribute is always
						// sent.
						countSoapTransaction
								.addAttribute(
										"CI",
										(countTx.getConsumptionPoint() != null) ? countTx
												.getConsumptionPoint()
												.getConsumptionPointId() : -1L);
						countSoapTransaction.addAttribute(
								"CP",
								countTx.getCustomerProductId());
						countSoapTransaction
								.addAttribute(
										"FCI",
										countTx.getFromConsPointId());
						countSoapTransaction.addAttribute(
								"EQ",
								countTx.getEnteredQuantity());
						countSoapTransaction.addAttribute(
								"SQ",
								countTx.getScannedQuantity());
						countSoapTransaction
								.addAttribute(
										"OS",
										countTx.getOverruleStandardDelQty());
						countSoapTransaction.addAttribute(
								"NS",
								countTx.getNormStockQty());
						countSoapTransaction
								.addAttribute(
										"SD",
										countTx.getStandardDelivQty());
						// The requested delivery date goes through a Date before
						// Utils.fromDateToLong converts it.
						countSoapTransaction
								.addAttribute(
										"RD",
										Utils.fromDateToLong(new Date(countTx
												.getRequestedDelDate())));
						countSoapTransaction.addAttribute(
								"TT",
								countTx.getTransactionType());
						countSoapTransaction.addAttribute(
								"TS",
								countTx.getTransactionTimestamp());
						// As with CI, -1 marks a count without a replenishment schedule.
						if (countTx.getReplenishmentSchedule() != null) {
							countSoapTransaction
									.addAttribute(
											"RI",
											countTx.getReplenishmentSchedule()
													.getReplenishmentScheduleId());
						} else {
							countSoapTransaction.addAttribute(
									"RI", -1);
						}
	
						soapObject.addProperty("arg2", countSoapTransaction);
				}
			}

			// arg3
			soapObject.addProperty("arg3", LinenAssistantApp
					.getLastLoggedInWebUser().getWebUserId());

			// arg4
			soapObject.addProperty("arg4", contForRestOfDay);
		}

		// if the operation is the one for scans upload, send also the scans
		// transactions
		if (wsMethodName.equals(OPERATION_UPLOAD_SCANS)) {
			// arg2
			// scan transactions with equal attributes are merged into one,
			// joining their id codes with commas
			ArrayList<ScanTransaction> mergedScanTransactions = new ArrayList<ScanTransaction>();
			if (scanTransactions != null) {
				// ScanTransaction.equals decides which scans count as the same. For example, A(id
				// "1"), B(id "2") equal to A, and C different give [A with id "1,2", C].
				for (ScanTransaction scanTransaction : scanTransactions) {
					boolean found = false;
					// check if we have already an scan transaction with
					// the same attributes so we just "merge" the idcode
					for (ScanTransaction mergedScanTransaction : mergedScanTransactions) {
						// The loop does not stop at the first match, so found is true if any
						// merged entry matched.
						if (mergedScanTransaction.equals(scanTransaction)) {
							String newIdCode = mergedScanTransaction.getIdCode()
									+ "," + scanTransaction.getIdCode();
							// The merged list holds the caller's own objects, so this overwrites
							// the id code of the first transaction in each group.
							mergedScanTransaction.setIdCode(newIdCode);
							found = true;
						}
					}
					if (!found) {
						mergedScanTransactions.add(scanTransaction);
					}
				}
			}

			// now we can send the scans transactions
			if (scanTransactions != null) {
				for (ScanTransaction mergedScanTransaction : mergedScanTransactions) {
					// create SoapObject with all properties for the current
					// transaction
					SoapObject scanSoapTransaction = new SoapObject();
					scanSoapTransaction.addAttribute("CU",
							mergedScanTransaction.getCustomer().getCustomerId());
					scanSoapTransaction.addAttribute("ID",
							mergedScanTransaction.getIdCode());
					scanSoapTransaction
							.addAttribute(
									"CI",
									(mergedScanTransaction
											.getConsumptionPoint() != null) ? mergedScanTransaction
											.getConsumptionPoint()
											.getConsumptionPointId() : -1L);
					scanSoapTransaction.addAttribute(
							"TT",
							mergedScanTransaction.getTransactionType());
					scanSoapTransaction.addAttribute(
							"TS",
							mergedScanTransaction.getScanTimestamp());

					// add soap object to the main
					soapObject.addProperty("arg2", scanSoapTransaction);
				}
			}
		}

		// if the operation is the one for occupation level changes, send also
		// the occupation levels transactions
		if (wsMethodName.equals(OPERATION_UPLOAD_OCC_LEVELS)) {
			if (occupationLevelTransactions != null) {
				for (OccupationLevelTransaction occLevelTx : occupationLevelTransactions) {
					SoapObject occupationLevelSoapTransaction = new SoapObject();
					occupationLevelSoapTransaction.addAttribute(
							"CU", occLevelTx.getCustomer()
									.getCustomerId());
					occupationLevelSoapTransaction.addAttribute(
							"DI", occLevelTx.getDepartmentId());
					occupationLevelSoapTransaction.addAttribute(
							"OL",
							occLevelTx.getOccupationLevel());
					occupationLevelSoapTransaction.addAttribute(
							"TS",
							occLevelTx.getTransactionTimestamp());

					// add the occupation level SOAP transactions
					soapObject.addProperty("arg2",
							occupationLevelSoapTransaction);
				}
			}
		}

		// if the operation is the one for product sequence changes, send also
		// the product sequence changes transactions
		if (wsMethodName.equals(OPERATION_UPLOAD_PROD_SEQ_CHANGES)) {
			if (productSeqChangeTransactions != null) {
				for (ProductSeqChangeTransaction prodSeqChgTx : productSeqChangeTransactions) {
					SoapObject productSeqChangeSoapTransaction = new SoapObject();
					productSeqChangeSoapTransaction
							.addAttribute("CU", prodSeqChgTx
									.getCustomer().getCustomerId());
					// Unlike counts and scans, there is no -1 fallback here, so every product
					// sequence change must have a consumption point.
					productSeqChangeSoapTransaction.addAttribute(
							"CI",
							prodSeqChgTx.getConsumptionPoint()
									.getConsumptionPointId());
					productSeqChangeSoapTransaction
							.addAttribute("PI", prodSeqChgTx
									.getCustomerProduct().getProductId());
					productSeqChangeSoapTransaction
							.addAttribute("SI", prodSeqChgTx
									.getCustomerProduct().getSizeId());
					productSeqChangeSoapTransaction
							.addAttribute(
									"FI",
									prodSeqChgTx.getCustomerProduct()
											.getFinishingMethodId());
					productSeqChangeSoapTransaction.addAttribute(
							"TS",
							prodSeqChgTx.getTransactionTimestamp());

					// add the product sequence change SOAP transactions
					soapObject.addProperty("arg2",
							productSeqChangeSoapTransaction);
				}
			}
		}
		return soapObject;
	}

	/**
	 * Returns GENERICERROR for any exception. Returns null when the body is neither a SoapObject
	 * nor a SoapFault.
	 */
	@Override
	protected LAResponse performTaskInBackground(SoapObject requestObj) {
		final String NAMESPACE = "http://absws4mobile.webservices.absgroup/";
		// timeout in milliseconds
		final int WS_TIMEOUT = 600000; // 10 minutes

		LAResponse returningResult = null;
		String soapAction = NAMESPACE + wsMethodName;
		try {
			// envelope
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.setOutputSoapObject(requestObj);
			// ksoap2 then leaves out xsi:type attributes on the serialized elements.
			envelope.implicitTypes = true;

			// WS transport
			HttpTransportSeSecured androidHttpTransport = new HttpTransportSeSecured(
					LinenAssistantApp.getWSDL_URL(), WS_TIMEOUT);
			androidHttpTransport.debug = true;

			LaLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong(), null);

			// invoke web service, retrying once on connection errors
			try {				
				// The call is retried exactly once, and only on EOFException or SocketException. A
				// second failure reaches the outer catch and becomes GENERICERROR.
				androidHttpTransport.call(soapAction, envelope);
			} catch (EOFException e) {
				androidHttpTransport.call(soapAction, envelope);
			} catch (SocketException e) {
				androidHttpTransport.call(soapAction, envelope);
			}					
					
			LaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong(), null);
			LaLog.d(TAG, "HTTP REQUEST:" + "\n" + androidHttpTransport.requestDump, null);
			LaLog.d(TAG, "HTTP RESPONSE:" + "\n" + androidHttpTransport.responseDump, null);

			// got a response from the server
			Object bodyIn = envelope.bodyIn;
			if (bodyIn instanceof SoapObject) {
				SoapObject soapResponse = (SoapObject) bodyIn;
				LaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong(), null);
				returningResult = parseSOAPResponse(soapResponse);
				LaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong(), null);
			} else if ((bodyIn instanceof SoapFault)) {
				// Fault occurred
				final SoapFault soapFault = (SoapFault) bodyIn;
				returningResult = handleSOAPFaultException(soapFault);
			}

		} catch (Exception e) {
			returningResult = new LAResponse();
			returningResult
					.setErrorCode("GENERICERROR");
			LaLog.e(TAG, "Exception in Web service call " + Utils.getTsLong(), e);
		}

		return returningResult;
	}

	/**
	 * Parses the SOAP response into an LAResponse (DTO) inside a database
	 * transaction.
	 * 
	 * @param soapResponse
	 *            the complete SOAP response
	 * @return the parsed LAResponse
	 * @throws Exception
	 */
	private LAResponse parseSOAPResponse(final SoapObject soapResponse)
			throws Exception {
		// ORMLite commits when call() returns and rolls back if it throws, so a parse error leaves
		// no partial data saved.
		TransactionManager.callInTransaction(DatabaseHelper.getInstance()
				.getConnectionSource(), new Callable<Void>() {
			// The result is written to the laResponse field because the anonymous class cannot
			// assign a local. If no operation matches, the field keeps its previous value.
			public Void call() throws Exception {
				// if task's operation is uploadCounts parse LAResponse
				if (OPERATION_UPLOAD_COUNTS.equals(wsMethodName)) {
					laResponse = LAResponse.getDTOFromSoap(soapResponse,
							OPERATION_UPLOAD_COUNTS, sourceActivity,
							thisTaskInstance);
				}

				// if task's operation is uploadScans parse LAResponse
				if (OPERATION_UPLOAD_SCANS.equals(wsMethodName)) {
					laResponse = LAResponse.getDTOFromSoap(soapResponse,
							OPERATION_UPLOAD_SCANS, sourceActivity,
							thisTaskInstance);
				}

				// if task's operation is uploadProdSeqChgs parse LAResponse
				if (OPERATION_UPLOAD_PROD_SEQ_CHANGES.equals(wsMethodName)) {
					laResponse = LAResponse.getDTOFromSoap(soapResponse,
							OPERATION_UPLOAD_PROD_SEQ_CHANGES, sourceActivity,
							thisTaskInstance);
				}

				// if task's operation is uploadOccLevels parse LAResponse
				if (OPERATION_UPLOAD_OCC_LEVELS.equals(wsMethodName)) {
					laResponse = LAResponse.getDTOFromSoap(soapResponse,
							OPERATION_UPLOAD_OCC_LEVELS, sourceActivity,
							thisTaskInstance);
				}
				return null;
			}
		});
		return laResponse;
	}

	@Override
	public void onStartProgress() {
		if (materialProgressDialog != null) {
			materialProgressDialog.show();
		}
	}

	/**
	 * A failed dismiss is logged and not rethrown, so stopping progress never ends the task with
	 * an exception.
	 */
	@Override
	public void onStopProgress() {
		if (materialProgressDialog != null) {
			try {
				materialProgressDialog.dismiss();
			} catch (Exception e) {
				LaLog.e(TAG, "Error on onStartProgress" + e.getMessage()
						+ materialProgressDialog.getContext(), e);
			}
		}
	}
}
