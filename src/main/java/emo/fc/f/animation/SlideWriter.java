/*
 * Writes slide-show binary records into one RandomAccessStream, and every call advances that
 * stream's shared position, so call order is byte order. Record methods begin with
 * writeRecordHeader. writeRecordLength assumes that header is 8 bytes with its length field at
 * offset 4, and patches that field after the body is written. writeShapeProperties and
 * writeShapeExtra write a mask first, then only the fields its bits select. writeGeometryRecord
 * writes a placeholder and back-patches it before moving on.
 */
package emo.fc.f.animation;

import com.android.java.awt.Color;

import app.convert.RandomAccessStream;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.commonkit.BitFlags;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;

import java.io.IOException;

/**
 * 幻灯片模型编码类
 * 
 */
public class SlideWriter {

    /**保存输出的流*/
    private RandomAccessStream output;

    /**创建幻灯片编码器
     * @param output 写出数据的流
     */
    public SlideWriter(RandomAccessStream output) {
        this.output = output;
    }



    /**将数值按125的比例换算*/
    private int toMasterUnits(int pointValue){
        // Integer division truncates: 1000 gives 8 and 124 gives 0, so the general branch of
        // writeSlideSizeInfo drops any remainder.
        return  pointValue / 125;
    }

    /**写出幻灯片类型信息*/
    private void writeSlideType(BasicSlide slide)throws IOException {
        // Model types 0 and 1 write a value, two bytes and then the six bytes below. Type 4 writes
        // the layout type and eight holder bytes, and any other type writes nothing here.
        if(slide.getModelType() == 0){
            output.skipBytes(1);
            output.writeByte(1);
            output.writeByte(2);

        }else if(slide.getModelType() == 1){
            output.skipBytes(2);
            output.writeByte(3);
            output.writeByte(4);

        }else if(slide.getModelType() == 4){
            // A model type 4 slide must be a Slide, since it is cast to reach its layout.
            SlideLayout layout = ((Slide)slide).getSlideLayout();
            int type = layout.getLayoutType();
            output.skipBytes( type );

            // Always eight holder entries, indices 0 to 7; a negative holder type such as -1 is
            // written as 0.
            for( int k = 0; k < 8; k++){
                int holderType = layout.getHolderType( k );
                if( holderType < 0 )
                    holderType = 0;
                output.writeByte( holderType ); // placeholders
            }
        }

        // 只有类型0和1写出以下字节
        if(slide.getModelType() == 0 || slide.getModelType() == 1) {

            output.writeByte(7);
            output.writeByte(9);
            output.writeByte(8);

            output.writeByte(0);
            output.writeByte(0);
            output.writeByte(0);
        }
    }

    /**写出类型为1017的记录，先写占位值，再回填readPosition
     * @param rotation	写入的单字节值
     * @param readPosition	回填到占位处的值
     */
    public void writeGeometryRecord(int y0, int x0, int y1, int x1, int rotation, int readPosition)throws IOException{
        // Header with version 0, instance 0, type 1017 and declared length 0x10 (16).
        writeRecordHeader(0,0,1017, 0x010);
        output.skipBytes(y0);
        output.skipBytes(x0);
        output.writeByte(y1);
        output.writeByte(x1);
        // Marks where the placeholder goes, so it can be overwritten once the trailing bytes are
        // out.
        int lengthMark = output.getPosition();
        // Placeholder 0, written with the same call later used for readPosition so the patch
        // covers exactly it.
        output.skipTo( 0);
        output.writeByte( rotation );
        output.fillByte(3, (byte) 0);
        int endMark = output.getPosition();
        // Jumps back, replaces the placeholder with readPosition, then returns to endMark so later
        // writes follow the record instead of overwriting the rotation byte and padding.
        output.seek(lengthMark);
        output.skipTo(readPosition);
        output.seek(endMark);
    }



    /**写出幻灯片记录
     * @param slide	幻灯片
     */
    public void writeSlideAtom(BasicSlide slide, int shapeIdx, int masterId, int readPosition) throws IOException {
        // Header with version 0, instance 2, type 1007 and length 0x18 (24); the body is the slide
        // type bytes, shapeIdx, masterId, readPosition and a trailing 0, in that order.
        writeRecordHeader(0,2, 1007, 0x18);
        // 写出幻灯片的属性
        writeSlideType(slide);
        // 写出幻灯片引用
        output.skipBytes(shapeIdx);

        output.skipBytes(masterId);
        // 写出其他一些标识
        output.skipTo(readPosition);
        // 写出保留值
        output.skipTo(0);
    }

    /**写出类型为4058的引用记录，先写readPosition，再写recordLen*/
    public void writeSlideRef(int recordLen, int readPosition) throws IOException {
        // The fixed length 0x04 spans the two skipTo values, skipTo being the call writeSizedValue
        // uses for a width of 2.
        writeRecordHeader(0,0,4058, 0x04);
        output.skipTo(readPosition);
        output.skipTo(recordLen);
    }
    /**写入两个短整型的值 */
    public void writeIntPair(int v1 , int v2)throws IOException {
        output.skipTo(v1);
        output.skipTo(v2);
    }

    public void writeShortField(int v)throws IOException {
        output.skipTo(v);
    }

    /**写出类型为4004的记录*/
    public void writeEndMarker()throws IOException {
        writeRecordHeader( 0, 0, 4004, 10 );
        output.write(new byte[10]); // an empty TextCFException (no mask bit set), zero-filled to the record's length
    }

    /**写出类型为4005的记录*/
    public void writeStopMarker() throws IOException {
        writeRecordHeader( 0, 0, 4005, 12 );
        output.write(new byte[12]); // an empty TextPFException (no mask bit set), zero-filled to the record's length
    }

    public void writeCompact(int length)throws IOException {
        // Writes length zero bytes; a length of 0 writes nothing.
        output.fillByte(length, (byte) 0);
    }

    /**获取当前操作所在的位置*/
    public int getPosition() throws IOException {
        return output.getPosition();
    }

    /**获取写出当前使用的流*/
    public RandomAccessStream getOutput(){
        // Returns the very stream this writer uses, so direct writes on it move the position the
        // next call here starts from.
        return output;
    }

    public void writeOffsetValue(int offset)throws IOException {
        output.seek(offset);
    }

    public void writeBytes(byte[] bytes)throws IOException {
        output.write(bytes);
    }

    public void writeByte(int v)throws IOException {
        output.writeByte(v);
    }

    /**写出幻灯片的文本信息
     * @param pos  记录头的版本值
     * @param text 文本信息*/
    public void writeTextAtom(int pos,String text) throws IOException {
        // Declared length is text.length() * 2, e.g. "Hi" gives 4; pos lands in the header's
        // version bits.
        writeRecordHeader(pos,0, 4026,text.length() * 2);
        output.writeString(text);
    }
    /**写出字符串*/
    public void writeString(String text) throws IOException{
        output.writeString(text);
    }

    /**
     * 按read指定的字节宽度逐个写出字符
     */
    public void writeChars(char[] v,int read) throws IOException {
        // Width 1 writes each char through writeByte, 2 through skipTo and 4 through skipBytes,
        // and 8 writes writeIntLE plus a zero. Any other width, or an empty array, writes nothing.
        int k,len = v.length;
        if(read == 1){
            for(k = 0; k < len; k++){
                output.writeByte(v[k]);
            }
        }else if(read == 2){
            for(k = 0; k < len; k++){
                output.skipTo(v[k]);
            }
        }else if(read == 4){
            for(k = 0; k < len; k++){
                output.skipBytes(v[k]);
            }
        }else if(read == 8){
            for(k = 0; k < len; k++){
                output.writeIntLE(v[k]);
                // chars are never negative, so the upper half of the 8-byte form is always zero.
                output.skipBytes(0);
            }
        }
    }

    /**
     * 按标志位mask写出对应的属性值
     */
    public void writeShapeProperties(int v1, int v2, int v3, int v4, int v5, int v6, byte[] type, int index, boolean flag, int mask) throws IOException{
        // 写出标志位
        output.skipBytes(mask);


        // Fields follow the mask in this test order, not bit order: bits 21 to 23 come before 17
        // to 19, so a reader must use the same sequence. Any bit in the low 16 selects v1, e.g.
        // mask 0x0004 writes v1.
        if((mask&0xFFFF) != 0)
            output.skipTo(v1);

        if(BitFlags.isBitSet(mask,16))
            output.skipTo(v2);

        if(BitFlags.isBitSet(mask,21))
            output.skipTo(v3);

        if(BitFlags.isBitSet(mask,22))
            output.skipTo(v4);

        // With bit 23 set and flag true, two zero bytes take v5's place.
        if(BitFlags.isBitSet(mask,23)){
            if(flag)
                output.write(new byte[2]);
            else
                output.skipTo(v5);

        }

        if(BitFlags.isBitSet(mask,17))
            output.skipTo(v6);

        if(BitFlags.isBitSet(mask,18))
            output.write(type);

        if(BitFlags.isBitSet(mask,19))
            output.skipTo(index);

        int endMark = output.getPosition();
        output.seek(endMark );
    }

    /**写出配色方案
     * @param schemeInfo 幻灯片配色方案*/
    public void writeColorScheme(ColorScheme schemeInfo)throws IOException {
        // Exactly eight scheme entries, indices 0 to 7, each as four writeByte calls: red, green,
        // blue, then 0.
        for(int i = 0;i<8;i++){
            Color color = schemeInfo.getSchemeValue(i);

            output.writeByte(color.getRed());
            output.writeByte(color.getGreen());
            output.writeByte(color.getBlue());

            output.writeByte(0); // always zero

        }

    }


    /**
     * 写出文档尺寸信息记录
     * @param width  幻灯片宽度
     * @param height 幻灯片高度
     */
    public void writeSlideSizeInfo(int width, int height, int zoom, boolean isNotesDoc, int v1,int v2,int saveRegion,boolean background,boolean isSlide,boolean isHeader,boolean isDate) throws IOException {
        byte[] bytes = new byte[8];

        // Header with version 0, instance 1, type 1001 and declared length 0x28 (40).
        writeRecordHeader(0,1, 1001, 0x28 );

        // 8个字节的幻灯片的有效宽度及高度的信息
        if((width == 756099 && height == 1008150) ||(width == 1008150 && height == 756099)){

            // The listed sizes, in either orientation, use fixed values instead of width / 125.
            // For 756099 x 1008150 it writes 6048 and 8064, where truncating division would give
            // 8065 for the height. Width's value always precedes height's, so a portrait size
            // swaps the pair.
            if(width == 756099){
                output.skipBytes(6048);
                output.skipBytes(8064);
            }else{
                output.skipBytes(8064);
                output.skipBytes(6048);
            }
        }else if((width == 779900 && height == 540049) ||(width == 540049 && height == 779900)){

            if(width == 779900){
                output.skipBytes(6240);
                output.skipBytes(4320);
            }else{
                output.skipBytes(4320);
                output.skipBytes(6240);
            }
        }else if((width == 852500 && height == 639299) ||(width == 639299 && height == 852500)){

            if(width == 852500){
                output.skipBytes(6820);
                output.skipBytes(5115);
            }else{
                output.skipBytes(5115);
                output.skipBytes(6820);
            }
        }else if((width == 564450 && height == 423250) ||(width == 423250 && height == 564450)){

            if(width == 564450){
                output.skipBytes(4516);
                output.skipBytes(3387);
            }else{
                output.skipBytes(3387);
                output.skipBytes(4516);
            }
        }else if((width == 809950 && height == 540049) ||(width == 540049 && height == 809950)){

            if(width == 809950){
                output.skipBytes(6480);
                output.skipBytes(4320);
            }else{
                output.skipBytes(4320);
                output.skipBytes(6480);
            }
        }else{
            // Any other size uses truncating division, e.g. 1000000 x 750000 gives 8000 and 6000.
            output.skipBytes(toMasterUnits(width));
            output.skipBytes(toMasterUnits(height));
        }

        // 再写出8个固定字节，顺序由isNotesDoc决定
        if(isNotesDoc) {
            // Both branches write the same two four-byte groups; only their order differs.
            bytes[0] = (byte)0x80;
            bytes[1] = (byte)0x16;
            bytes[2] = (byte)0x00;
            bytes[3] = (byte)0x00;
            bytes[4] = (byte)0xE0;
            bytes[5] = (byte)0x10;
            bytes[6] = (byte)0x00;
            bytes[7] = (byte)0x00;
            output.write(bytes);
        }else{
            bytes[0] = (byte)0xE0;
            bytes[1] = (byte)0x10;
            bytes[2] = (byte)0x00;
            bytes[3] = (byte)0x00;
            bytes[4] = (byte)0x80;
            bytes[5] = (byte)0x16;
            bytes[6] = (byte)0x00;
            bytes[7] = (byte)0x00;
            output.write(bytes);
        }

        output.skipBytes(5);

        output.skipBytes(10);

        output.skipBytes(v1);
        output.skipBytes(v2);

        // saveRegion and zoom go through skipTo, then four booleans close the body: background,
        // isSlide, isHeader, isDate.
        output.skipTo( saveRegion );

        output.skipTo( zoom );

        output.writeBoolean(background);
        output.writeBoolean(isSlide);
        output.writeBoolean(isHeader);
        output.writeBoolean(isDate);

    }

    public void writeInt32(int v)throws IOException {
        output.skipBytes(v);
    }

    public void writeShortAt(int reset) throws IOException{
        output.skipTo(reset);
    }

    /**写出类型为1002、长度为0的记录头*/
    public void writeEndSlide()throws IOException {
        writeRecordHeader(0,0,1002, 0x00);
    }

    /**写出两个短整型值*/
    public void writeShortPair(int v1 , int v2)throws IOException {
        output.skipTo(v1);
        output.skipTo(v2);
    }

    /**
     * 按指定的字节宽度写出数值
     * @param v 要写出的值
     * @param read  写出的字节宽度：1、2、4或8
     */
    public void writeSizedValue(int v,int read) throws IOException{
        // Any width other than 1, 2, 4 or 8 writes nothing.
        if(read == 1){
            output.writeByte(v);
        }else if(read == 2){
            output.skipTo(v);
        }else if(read == 4){
            output.skipBytes(v);
        }else if(read == 8){
            output.writeIntLE(v);
            // v >> 31 is 0 for non-negative v and -1 for negative v, so the second word
            // sign-extends v: -5 writes -5, then -1.
            output.writeIntLE(v >> 31);
        }
    }


    /**
     * 回填从指定位置开始的记录的长度
     * @param length 记录的起始位置
     */
    public void writeRecordLength(int length)throws IOException {
        // The parameter is the record's start. The stored value is m - (start + 8), the byte count
        // after the 8-byte header, and it goes at start + 4. A record at 100 with the position now
        // at 140 gets 32 at offset 104.
        int m = output.getPosition();
        // If the stream already extends past m, writeIntAt stores the value at start + 4.
        // Otherwise the code seeks to the field, writes with skipBytes and seeks back to m, so
        // later writes resume at the end.
        if(output.getLength() > m)
            output.writeIntAt( length + 4, m - ( length + 8 ));
        else{
            output.seek(length + 4);
            output.skipBytes( m - ( length + 8 ));
            output.seek(m );
        }
    }

    /**写出类型为1011的记录，包含四个整数值和一个0*/
    public void writeRecordRect(int y0, int x0, int y1, int x1) throws IOException{
        // Header with type 1011 and length 0x14 (20), then y0, x0, y1, x1 and a 0, each through
        // skipBytes.
        writeRecordHeader( 0, 0, 1011, 0x14 );
        output.skipBytes( y0 );
        output.skipBytes( x0 );
        output.skipBytes( y1 );
        output.skipBytes( x1 );
        output.skipBytes( 0 );
    }

    /**写出类型为1009的记录，随后写出y0、x0和数据v*/
    public void writeBlob(int y0,int x0,byte[] v)throws IOException {
        // Header with version 0, instance 1, type 1009 and declared length 0x08. Then y0 goes
        // through writeIntLE, x0 through skipTo, and the raw bytes of v follow.
        writeRecordHeader( 0, 1, 1009, 0x08 );
        output.writeIntLE( y0 );
        output.skipTo( x0 );
        output.write(v);
    }

    /**
     * 按标志位mask写出对应的属性值
     */
    public void writeShapeExtra(int v1,int v2,int v3,int v4,byte[] subName,int v5,int v6,int v7,int v8,int v9,int v10,int v11,int v12,short v13,int mask)throws IOException {

        // 写出标志位
        output.skipBytes(mask);

        // As in writeShapeProperties, fields follow this test order, not bit order: bit 7 precedes
        // 4, 6 precedes 5, and 8 and 10 follow 14. Any of bits 0 to 3 selects v1, and bits 9, 15
        // and 20 select nothing.
        if(BitFlags.isBitSet(mask,0) || BitFlags.isBitSet(mask,1) || BitFlags.isBitSet(mask,2) || BitFlags.isBitSet(mask,3)){
            output.skipTo(v1);
        }

        if(BitFlags.isBitSet(mask,7)){
            output.skipTo(v2);
        }

        if(BitFlags.isBitSet(mask,4)){
            output.skipTo(v3);
        }

        if(BitFlags.isBitSet(mask,6)){
            output.skipTo(v4);

        }

        if(BitFlags.isBitSet(mask,5)){
            output.write(subName);
        }
        if(BitFlags.isBitSet(mask,11)){
            output.skipTo(v5);
        }

        if(BitFlags.isBitSet(mask,12)){
            output.skipTo(v6);
        }

        if(BitFlags.isBitSet(mask,13)){
            output.skipTo(v7);
        }

        if(BitFlags.isBitSet(mask,14)){
            output.skipTo(v8);
        }

        if(BitFlags.isBitSet(mask,8)){
            output.skipTo(v9);
        }

        if(BitFlags.isBitSet(mask,10)){
            output.skipTo(v10);
        }

        if(BitFlags.isBitSet(mask,16)){
            output.skipTo(v11);
        }

        if(BitFlags.isBitSet(mask,17) || BitFlags.isBitSet(mask,18) || BitFlags.isBitSet(mask,19)){
            output.skipTo(v12);
        }
        if(BitFlags.isBitSet(mask,21)){
            output.skipTo(v13);
        }

    }

    /** A 4-byte flag field (SlideShowDocInfoAtom's restartTime slot, which the reader skips): 1 or 0. */
    public void writeFlag(boolean flag)throws IOException {
        if(!flag)
            output.writeIntLE(0);
        else
            output.writeIntLE(1);
    }

    //========================================基本使用方法定义===================================================================
    /**写出记录头
     * @param version	版本值，写在首个短整型的高位
     * @param instance   实例值，写在首个短整型的低4位
     * @param type       记录的类型
     * @param length     记录的大小
     */
    public void writeRecordHeader(int version,int instance, int type, int length)throws IOException {

        // The first value sets version above the low four bits of instance: version 0 with
        // instance 2 gives 2, and version 15 with instance 0 gives 240. An instance of 18 is cut
        // to 2.
        output.skipTo((version << 4)+(instance & 0xF));
        output.skipTo(type);
        output.skipBytes(length);
    }

    /**
     * 写出一个短整型值
     */
    public void writeShortCount(int page)throws IOException {
        output.skipTo(page);
    }
}
