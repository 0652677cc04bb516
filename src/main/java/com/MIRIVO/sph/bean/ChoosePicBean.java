package com.MIRIVO.sph.bean;

/**
 * 相册文件夹：名称、封面图片、图片张数。
 * Two beans with the same folder name are equal, so a HashSet keeps one bean per folder.
 */
public class ChoosePicBean {
	private String dirName; // 文件夹名
	private String imgPath; // 封面图片路径
	private int count; // 图片张数

	public ChoosePicBean(String dirName, String imgPath, int count) {
		this.dirName = dirName;
		this.imgPath = imgPath;
		this.count = count;
	}

	public String getDirName() {
		return dirName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChoosePicBean)) {
			return false;
		}
		String other = ((ChoosePicBean) o).dirName;
		return dirName == null ? other == null : dirName.equals(other);
	}

	@Override
	public int hashCode() {
		return dirName == null ? 0 : dirName.hashCode();
	}
}
