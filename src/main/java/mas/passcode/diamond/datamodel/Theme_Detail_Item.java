/*
 * Holds one theme row as DBHelper.query reads it, with a getter and a setter for each column, plus
 * a downloadState that no column backs and that stays null until a caller sets it.
 */
package mas.passcode.diamond.datamodel;

/**
 * One row of rma_table_theme_detail. theme_back holds the downloaded image's bytes once
 * download_flag is 1.
 */
public class Theme_Detail_Item {

	/**
	 * These states exist only in memory. The table records a finished download only through
	 * download_flag and theme_back.
	 */
	public enum DownloadState {
		QUEUED, DOWNLOADING, COMPLETE
	}

	/**
	 * The flags are ints as stored in SQLite. download_flag and select_flag both default to 0 in
	 * the table.
	 */
	int theme_id, category_id, download_flag, select_flag;
	String theme_url, display_image, theme_layout;
	/**
	 * Filled from the BLOB column with Cursor.getBlob. onCreate inserts no value here, so rows
	 * that were never downloaded carry none.
	 */
	byte[] theme_back;
	/**
	 * DBHelper.query never sets this field, so a freshly queried item has null here.
	 */
	DownloadState downloadState;

	public int getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getTheme_url() {
		return theme_url;
	}

	public void setTheme_url(String theme_url) {
		this.theme_url = theme_url;
	}

	public String getDisplay_image() {
		return display_image;
	}

	public void setDisplay_image(String display_image) {
		this.display_image = display_image;
	}

	public String getTheme_layout() {
		return theme_layout;
	}

	public void setTheme_layout(String theme_layout) {
		this.theme_layout = theme_layout;
	}

	public byte[] getTheme_back() {
		return theme_back;
	}

	public void setTheme_back(byte[] theme_back) {
		this.theme_back = theme_back;
	}

	public int getDownload_flag() {
		return download_flag;
	}

	public void setDownload_flag(int download_flag) {
		this.download_flag = download_flag;
	}

	public int getSelect_flag() {
		return select_flag;
	}

	public void setSelect_flag(int select_flag) {
		this.select_flag = select_flag;
	}

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}
}
