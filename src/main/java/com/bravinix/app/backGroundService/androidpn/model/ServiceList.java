/*
 * Holds the list of service accounts from the reply. Each Sp starts its three strings at "" and
 * its id at 0. This lets display code show an Sp whose fields the reply left out without null
 * checks. The list itself has no default and stays null until set.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of sp/Sp_list.html: the service accounts on offer.
 */
public class ServiceList extends SuperParser {
	/**
	 * Null until set; the setter keeps the caller's list, not a copy.
	 */
	private List<Sp> sp;

	public ServiceList() {
	}

	public List<Sp> getSp() {
		return sp;
	}

	public void setSp(List<Sp> sp) {
		this.sp = sp;
	}

	/**
	 * One service account: its user id, full and short name and logo path.
	 */
	public static class Sp implements Serializable {
		private static final long serialVersionUID = 3470291938551960531L;

		/**
		 * Defaults to 0 when the reply has no id.
		 */
		private long spId;
		private String spName = "";
		private String spShortName = "";
		private String spLogo = "";

		public Sp() {
		}

		public long getSpId() {
			return spId;
		}

		public void setSpId(long spId) {
			this.spId = spId;
		}

		public String getSpName() {
			return spName;
		}

		public void setSpName(String spName) {
			this.spName = spName;
		}

		public String getSpShortName() {
			return spShortName;
		}

		public void setSpShortName(String spShortName) {
			this.spShortName = spShortName;
		}

		public String getSpLogo() {
			return spLogo;
		}

		public void setSpLogo(String spLogo) {
			this.spLogo = spLogo;
		}
	}
}
