/*
 * Holds one page of results for exchange with the front end: the rows, the page number, the page
 * size and the total count. It only stores values and does not compute or check paging.
 */
package net.sf.json.resultwrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>PageContext</b> 与前端进行数据交换的分页对象
 * </p>
 */
public class PageContext implements Serializable {
	private static final long serialVersionUID = 3238817887267900397L;
	public final static int DEFAULT_SIZE = 10;
	public final static int DEFAULT_PAGE = 1;
	/**
	 * Starts empty, so a fresh object's getList returns an empty list unless setList supplied
	 * null.
	 */
	private List list = new ArrayList();
	private Integer page = DEFAULT_PAGE;
	/**
	 * Starts at 0; DEFAULT_SIZE is not applied here.
	 */
	private Integer size = 0;
	private Integer count = 0;

	public Integer getCount() {
		return count;
	}

	public List getList() {
		return list;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getSize() {
		return size;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setSize(Integer size) {
		this.size = size;
	}
}
