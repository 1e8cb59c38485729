/*
 * Parses comma-separated API responses into three holder types, for a user key, a TSM ID and a
 * machine ID. Each holder's parse removes CRLF pairs, splits on commas and assigns fields by
 * position. The first field is read as an integer status, which decides whether the second field
 * is the payload or an error message. The holders are non-static inner classes, so they are
 * created through a LicenseParser instance. Because parse overwrites only the positions present in
 * the input, reset should run before a holder is reused for another response.
 */
package jp.co.sydatra.base.ebook.license;

public class LicenseParser {
	// ユーザー鍵取得API返値
	public class UserKeyResponse {
		/**
		 * Stays -1 until parse reads a status, so -1 means nothing has been parsed since
		 * construction or the last reset.
		 */
		private int status = -1;
		private String userKeyInfo = null;
		private String userKeyMac = null;
		private String r2 = null;
		private String serviceId = null;
		private String serviceName = null;
		private String providerId = null;
		private String providerName = null;
		private String charCodeSet = null;
		private String lang = null;
		/**
		 * Starts as an empty string rather than null, and is filled only when the parsed status is
		 * non-zero.
		 */
		private String message = "";

		/**
		 * Returns false only when splitting yields no values. A non-numeric or empty first field
		 * makes Integer.parseInt throw NumberFormatException instead. Example: "0,K,M,R\r\n" gives
		 * status 0, userKeyInfo K, userKeyMac M and r2 R, and leaves the service and later fields
		 * untouched; "1,text" gives status 1 and message text.
		 */
		public boolean parse(String s) {
			// 改行コード削除
			s = s.replace("\r\n", "");
			// 正規式で CSV から VALUE 別ける
			String[] values = s.split(",");
			// String.split drops trailing empty strings, so an input made only of commas produces
			// an empty array. An empty input still yields one empty value, which then fails in
			// parseInt.
			if (values.length == 0) {
				return false;
			}

			// VALUE を処理する
			for (int i = 0; i < values.length; i++) {
				if (i == 0) {
					status = Integer.parseInt(values[i]);
				} else if (i == 1) {
					// The status read at index 0 chooses the field for index 1. Later positions
					// are assigned the same way whatever the status.
					if (status == 0)
						userKeyInfo = values[i];
					else
						message = values[i];
				} else if (i == 2) {
					userKeyMac = values[i];
				} else if (i == 3) {
					r2 = values[i];
				} else if (i == 4) {
					serviceId = values[i];
				} else if (i == 5) {
					serviceName = values[i];
				} else if (i == 6) {
					providerId = values[i];
				} else if (i == 7) {
					providerName = values[i];
				} else if (i == 8) {
					charCodeSet = values[i];
				} else if (i == 9) {
					lang = values[i];
				}
			}
			return true;
		}

		public String getCharCodeSet() {
			return charCodeSet;
		}

		public String getLang() {
			return lang;
		}

		public String getMessage() {
			return message;
		}

		public String getProviderId() {
			return providerId;
		}

		public String getProviderName() {
			return providerName;
		}

		public String getR2() {
			return r2;
		}

		public String getServiceId() {
			return serviceId;
		}

		public String getServiceName() {
			return serviceName;
		}

		public int getStatus() {
			return status;
		}

		public String getUserKeyInfo() {
			return userKeyInfo;
		}

		public String getUserKeyMac() {
			return userKeyMac;
		}

		/**
		 * Restores the constructed state, which parse alone does not do for positions missing from
		 * a shorter response.
		 */
		public void reset() {
			status = -1;
			message = "";
			userKeyInfo = null;
			userKeyMac = null;
			r2 = null;
			serviceId = null;
			serviceName = null;
			providerId = null;
			providerName = null;
			charCodeSet = null;
			lang = null;
		}
	}

	// TSM ID 取得 API 返値
	public class TsmIdResponse {
		private int status = -1;
		private String tsmIdInfo = null;
		private String tsmIdMac = null;
		private String r2 = null;
		private String serviceId = null;
		private String serviceName = null;
		private String providerId = null;
		private String providerName = null;
		private String charCodeSet = null;
		private String lang = null;
		private String sign = null;
		private String message = "";

		/**
		 * Uses the same positional layout as UserKeyResponse.parse, plus sign at index 10;
		 * positions beyond that are ignored.
		 */
		public boolean parse(String s) {
			// 改行コード削除
			s = s.replace("\r\n", "");
			// 正規式で CSV から VALUE 別ける
			String[] values = s.split(",");
			if (values.length == 0) {
				return false;
			}

			// VALUE を処理する
			for (int i = 0; i < values.length; i++) {
				if (i == 0) {
					status = Integer.parseInt(values[i]);
				} else if (i == 1) {
					if (status == 0)
						tsmIdInfo = values[i];
					else
						message = values[i];
				} else if (i == 2) {
					tsmIdMac = values[i];
				} else if (i == 3) {
					r2 = values[i];
				} else if (i == 4) {
					serviceId = values[i];
				} else if (i == 5) {
					serviceName = values[i];
				} else if (i == 6) {
					providerId = values[i];
				} else if (i == 7) {
					providerName = values[i];
				} else if (i == 8) {
					charCodeSet = values[i];
				} else if (i == 9) {
					lang = values[i];
				} else if (i == 10) {
					sign = values[i];
				}
			}
			return true;
		}

		public String getCharCodeSet() {
			return charCodeSet;
		}

		public String getLang() {
			return lang;
		}

		public String getMessage() {
			return message;
		}

		public String getProviderId() {
			return providerId;
		}

		public String getProviderName() {
			return providerName;
		}

		public String getR2() {
			return r2;
		}

		public String getServiceId() {
			return serviceId;
		}

		public String getServiceName() {
			return serviceName;
		}

		public String getSign() {
			return sign;
		}

		public int getStatus() {
			return status;
		}

		public String getTsmIdInfo() {
			return tsmIdInfo;
		}

		public String getTsmIdMac() {
			return tsmIdMac;
		}

		public void reset() {
			status = -1;
			tsmIdInfo = null;
			tsmIdMac = null;
			r2 = null;
			serviceId = null;
			serviceName = null;
			providerId = null;
			providerName = null;
			charCodeSet = null;
			lang = null;
			sign = null;
			message = "";
		}
	}

	// マシンID取得API返値
	public class MachineIdResponse {
		private int status = -1;
		private String machineID = null;
		private String machineMac = null;
		private String r2 = null;
		private String message = "";

		/**
		 * Reads at most four positions. Unlike the other holders, a non-zero status stops the loop
		 * right after the message is stored, so machineMac and r2 keep their previous values.
		 */
		public boolean parse(String s) {
			// 改行コード削除
			s = s.replace("\r\n", "");
			// 正規式で CSV から VALUE 別ける
			String[] values = s.split(",");
			if (values.length == 0) {
				return false;
			}

			// VALUE を処理する
			for (int i = 0; i < values.length; i++) {
				if (i == 0) {
					status = Integer.parseInt(values[i]);
				} else if (i == 1) {
					if (status == 0)
						machineID = values[i];
					else {
						message = values[i];
						break;
					}
				} else if (i == 2) {
					machineMac = values[i];
				} else if (i == 3) {
					r2 = values[i];
				}
			}
			return true;
		}

		public String getMachineID() {
			return machineID;
		}

		public String getMachineMac() {
			return machineMac;
		}

		public String getMessage() {
			return message;
		}

		public String getR2() {
			return r2;
		}

		public int getStatus() {
			return status;
		}

		public void reset() {
			status = -1;
			machineID = null;
			machineMac = null;
			r2 = null;
			message = "";
		}
	}
}
