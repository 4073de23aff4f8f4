/*
 * Holds forty-seven option key strings, each fetched from resources by the key of the same number.
 * None is a compile-time constant, so the first read of any field initializes the interface and
 * runs all forty-seven lookups in declaration order. Whatever MainApp.getResourceString needs must
 * be ready by then. The fields are final, so each keeps the value fetched at that moment.
 */
package office.ui.formats;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface OptionKeyStrings {
    /**
     * Field number and resource key number match: optionKey1 reads a0000_key1, and so on up to
     * optionKey46.
     */
    String optionKey1 = MainApp.getResourceString(R.string.a0000_key1);
    String optionKey2 = MainApp.getResourceString(R.string.a0000_key2);
    String optionKey3 = MainApp.getResourceString(R.string.a0000_key3);
    String optionKey4 = MainApp.getResourceString(R.string.a0000_key4);
    String optionKey5 = MainApp.getResourceString(R.string.a0000_key5);
    String optionKey6 = MainApp.getResourceString(R.string.a0000_key6);
    String optionKey7 = MainApp.getResourceString(R.string.a0000_key7);
    String optionKey8 = MainApp.getResourceString(R.string.a0000_key8);
    String optionKey9 = MainApp.getResourceString(R.string.a0000_key9);
    String optionKey10 = MainApp.getResourceString(R.string.a0000_key10);
    String optionKey11 = MainApp.getResourceString(R.string.a0000_key11);
    String optionKey12 = MainApp.getResourceString(R.string.a0000_key12);
    String optionKey13 = MainApp.getResourceString(R.string.a0000_key13);
    String optionKey14 = MainApp.getResourceString(R.string.a0000_key14);
    String optionKey15 = MainApp.getResourceString(R.string.a0000_key15);
    String optionKey16 = MainApp.getResourceString(R.string.a0000_key16);
    String optionKey17 = MainApp.getResourceString(R.string.a0000_key17);
    String optionKey18 = MainApp.getResourceString(R.string.a0000_key18);
    String optionKey19 = MainApp.getResourceString(R.string.a0000_key19);
    String optionKey20 = MainApp.getResourceString(R.string.a0000_key20);
    /**
     * Each line costs one resource call at initialization, so adding a field here adds one more
     * call to the first access of any option key.
     */
    String optionKey21 = MainApp.getResourceString(R.string.a0000_key21);
    String optionKey22 = MainApp.getResourceString(R.string.a0000_key22);
    String optionKey23 = MainApp.getResourceString(R.string.a0000_key23);
    String optionKey24 = MainApp.getResourceString(R.string.a0000_key24);
    String optionKey25 = MainApp.getResourceString(R.string.a0000_key25);
    String optionKey26 = MainApp.getResourceString(R.string.a0000_key26);
    String optionKey27 = MainApp.getResourceString(R.string.a0000_key27);
    String optionKey28 = MainApp.getResourceString(R.string.a0000_key28);
    String optionKey29 = MainApp.getResourceString(R.string.a0000_key29);
    String optionKey30 = MainApp.getResourceString(R.string.a0000_key30);
    String optionKey31 = MainApp.getResourceString(R.string.a0000_key31);
    String optionKey32 = MainApp.getResourceString(R.string.a0000_key32);
    String optionKey33 = MainApp.getResourceString(R.string.a0000_key33);
    String optionKey34 = MainApp.getResourceString(R.string.a0000_key34);
    String optionKey35 = MainApp.getResourceString(R.string.a0000_key35);
    String optionKey36 = MainApp.getResourceString(R.string.a0000_key36);
    String optionKey37 = MainApp.getResourceString(R.string.a0000_key37);
    String optionKey38 = MainApp.getResourceString(R.string.a0000_key38);
    String optionKey39 = MainApp.getResourceString(R.string.a0000_key39);
    String optionKey40 = MainApp.getResourceString(R.string.a0000_key40);
    String optionKey41 = MainApp.getResourceString(R.string.a0000_key41);
    String optionKey42 = MainApp.getResourceString(R.string.a0000_key42);
    String optionKey43 = MainApp.getResourceString(R.string.a0000_key43);
    String optionKey44 = MainApp.getResourceString(R.string.a0000_key44);
    String optionKey45 = MainApp.getResourceString(R.string.a0000_key45);
    /**
     * Last of the unbroken run from 1 to 46.
     */
    String optionKey46 = MainApp.getResourceString(R.string.a0000_key46);

    /**
     * Numbering jumps from 46 to 50: there are no fields for 47, 48 or 49, and this one reads
     * a0000_key50.
     */
    String optionKey50 = MainApp.getResourceString(R.string.a0000_key50);
}
