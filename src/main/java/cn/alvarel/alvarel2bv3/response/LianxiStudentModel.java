/*
 * Groups a type name and a colour int with one of two lists: entries of LianxiPiyueModel.ListBean,
 * or details from ZongHeLiuLanResponse. Each constructor fills only one of the two lists and
 * leaves the other null, so readers check which one is set. The class has no Gson annotations and
 * no no-argument constructor.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiStudentModel {

    private String typeNmae;
    private List<LianxiPiyueModel.ListBean> list;
    private int color;
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Fills list and leaves mDetailsBeen null.
     */
    public LianxiStudentModel(String typeNmae,int color, List<LianxiPiyueModel.ListBean> list) {
        this.typeNmae = typeNmae;
        this.list = list;
        this.color = color;
    }

    /**
     * Set only by the second constructor or by setDetailsBeen.
     */
    private List<ZongHeLiuLanResponse.DetailsBean> mDetailsBeen;


   /**
    * Fills mDetailsBeen and leaves list null. The argument order differs from the other
    * constructor: the list comes first here.
    */
   public LianxiStudentModel(List<ZongHeLiuLanResponse.DetailsBean> detailsBeen, String type_name,int color) {
        typeNmae = type_name;
        this.color= color;
        this.mDetailsBeen = detailsBeen;
    }

    public String getTypeNmae() {
        return typeNmae;
    }

    public void setTypeNmae(String typeNmae) {
        this.typeNmae = typeNmae;
    }

    public List<LianxiPiyueModel.ListBean> getList() {
        return list;
    }

    public void setList(List<LianxiPiyueModel.ListBean> list) {
        this.list = list;
    }

    public List<ZongHeLiuLanResponse.DetailsBean> getDetailsBeen() {
        return mDetailsBeen;
    }

    public void setDetailsBeen(List<ZongHeLiuLanResponse.DetailsBean> detailsBeen) {
        mDetailsBeen = detailsBeen;
    }
}
