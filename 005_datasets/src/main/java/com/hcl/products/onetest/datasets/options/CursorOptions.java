/*
 * Holds the settings a dataset cursor is opened with: open, access and fetch modes, wrap and
 * once-per-user flags, a password and an optional cursor name. Both constructors fix the modes,
 * flags and password. Afterwards only the metadata, cursor name and access mode can be changed,
 * through their setters. Nothing is validated, so any argument, including null, is stored as
 * given.
 */
package com.hcl.products.onetest.datasets.options;

import com.hcl.products.onetest.datasets.DataSetMetadata;

public class CursorOptions {

    private boolean oncePerUser;
    private DSOpenMode dsOpenMode;
    private DSAccessMode dsAccessMode;
    private DSFetchMode dsFetchMode;

    public DataSetMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(DataSetMetadata metadata) {
		this.metadata = metadata;
	}

	public String getCursorName() {
		return cursorName;
	}

	public void setCursorName(String cursorName) {
		this.cursorName = cursorName;
	}

    /**
     * No constructor sets this, so it stays null until setMetadata is called.
     */
    private DataSetMetadata metadata;
    private boolean wrap;
    private String password;

    /**
     * The six-argument constructor leaves this null, and only the seven-argument one or
     * setCursorName fills it.
     */
    private String cursorName=null;
	public CursorOptions(DSOpenMode dpOpenMode, DSAccessMode dpAccessMode, DSFetchMode dsFetchMode, boolean wrap, boolean oncePerUser, String password){
		this.dsOpenMode = dpOpenMode;
		this.dsAccessMode = dpAccessMode;
		this.dsFetchMode = dsFetchMode;
		this.wrap = wrap;
		this.oncePerUser = oncePerUser;
		this.password = password;
    }


	public CursorOptions(DSOpenMode dpOpenMode, DSAccessMode dpAccessMode, DSFetchMode dsFetchMode, boolean wrap,
			boolean oncePerUser, String password, String cursorName) {
		// Delegates first so every shared field is set in one place, then adds the name the
		// shorter constructor leaves null.
		this(dpOpenMode, dpAccessMode, dsFetchMode, wrap, oncePerUser, password);
		this.cursorName = cursorName;
	}


    public boolean isOncePerUser() {
        return oncePerUser;
    }

    public DSOpenMode getDsOpenMode() {
        return dsOpenMode;
    }

    public DSAccessMode getDsAccessMode() {
        return dsAccessMode;
    }

    public boolean isWrap() {
        return wrap;
    }

    public DSFetchMode getDsFetchMode() {
        return dsFetchMode;
    }


    public String getPassword() {
        return password;
    }

	/**
	 * The access mode is the only mode with a setter, so it can be changed after construction
	 * while the open and fetch modes stay fixed.
	 */
	public void setDsAccessMode(DSAccessMode mode) {
		this.dsAccessMode = mode;
	}


}
