/*
 * Holds the game's user-facing text as string constants: short labels for prompts and buttons,
 * end-of-game messages, name-entry hints, longer help and about texts, and single-character
 * numerals. Nothing here runs, and every value is a compile-time constant, so classes that
 * implement the interface, such as RobinMIDlet, read the names without qualification and javac
 * copies the values into the using class files.
 */
package robin;

/**
 * Every field is implicitly public static final whatever modifiers it is given.
 */
interface UiText {
    public static final String waitText = "\u8bf7\u7a0d\u540e...";
    public static final String scoreLabel = "\u5206\u6570";
    public static final String returnLabel = "\u8fd4\u56de";
    public static final String quitPrompt = "\u9000\u51fa\u6e38\u620f\u5417\uff1f";
    public static final String confirmLabel = "\u786e\u5b9a";
    public static final String cancelLabel = "\u53d6\u6d88";
    public static final String gameOverText = "\u6e38\u620f\u7ed3\u675f";
    public static final String congratsText = "\u606d\u559c\u60a8\u901a\u5173";
    public static final String closeLabel = "\u5173";
    /**
     * Its first escape is the same single character that makes up closeLabel, followed by two
     * more.
     */
    public static final String endLabel = "\u5173\u7ed3\u675f";
    public static final String enterYourNameText = "\u8f93\u5165\u60a8\u7684\u540d\u5b57";
    public static final String enterNameHint = "\u8f93\u5165\u540d\u5b57";
    /**
     * Line breaks inside the text are literal \n characters, so whatever draws it must split on
     * them; the + joins are between literals and fold into one compile-time constant.
     */
    public static final String aboutText = "\u793a\u4f8b\u6e38\u620f\u516c\u53f8\n\u5ba2\u670d\u7535\u8bdd:\n(000)12345678\n" +"\u5ba2\u670dEMAIL\uff1a\nservice@game.example\n\u5185\u5bb9\u63d0\u4f9b\uff1a\n\u793a\u4f8b\u5de5\u4f5c\u5ba4";
    public static final String instructionsTitle = "\u6e38\u620f\u8bf4\u660e";
    public static final String winLabel = "\u80dc\u5229";
    /**
     * Ends in five spaces of padding that are part of the value, so trimming it or measuring its
     * width must account for them.
     */
    public static final String gameTitle = "\u674e\u900d\u9065     ";
    /**
     * Each control entry ends in \n, the last one included, so the text ends with a line break.
     */
    public static final String basicControlsText = "\u57fa\u672c\u64cd\u4f5c\uff1a\n" +"\u4e0a\u4e0b\u79fb\u52a8\uff1a\n" +"\u65b9\u5411\u952e\u4e0a/\u4e0b\n" +"(\u6570\u5b57\u952e8/2)\n"+"\u4e22\u98de\u5251\uff1a\n"+"\u65b9\u5411\u952e\u786e\u8ba4\n"+"(\u6570\u5b57\u952e5)\n"+"\u7b26\u5492\uff1a\n"+"\u65b9\u5411\u952e\u53f3\n"+"(\u6570\u5b57\u952e6)\n";
    /**
     * Built from many literal pieces joined with +; since all of them are constants, the whole
     * value is still one interned compile-time string, and its paragraphs are separated by \n.
     */
    public static final String howToPlayText =
        "\u96c6\u6c14\u98de\u5251\uff1a\n"+
                "\u65b9\u5411\u952e\u786e\u8ba4\n"+
                "(\u6570\u5b57\u952e5)\n"+
                "\u6309\u4f4f\u4e00\u6bb5\u65f6\u95f4\u653e\u5f00\n"+
                "\u5728\u6e38\u620f\u4e2d\u73a9\u5bb6\u5c06\u626e\u6f14\u817e\u7a7a\u9a6d\u5251\u7684\u674e\u900d\u9065\uff0c"+
                "\u5229\u7528\u98de\u5251\u51fb\u9000\u8702\u62e5\u800c\u81f3\u7684\u9752\u517d"+
                "\u4eba\u4e0e\u9b54\u517d\u6b66\u58eb\u3002\n"+"\u9752\u517d\u4eba\u548c\u9b54\u517d\u6b66\u58eb\u4f1a\u4ece\u60ac\u5d16\u8fb9\u6cbf"+
                "\u85e4\u8513\u722c\u4e0b\u6765\uff0c\u4ece\u5730\u4e0a\u5077\u5077\u7ed5\u5230"+
                "\u674e\u900d\u9065\u7684\u80cc\u540e\u53bb\uff0c\u7528\u53e0\u7f57\u6c49\u7684\u65b9"+
                "\u5f0f\u8bd5\u56fe\u5c06\u674e\u900d\u9065\u7ed9\u6253\u4e0b\u6765\u3002\u800c\u5c0f"+
                "\u9752\u517d\u4eba\u4f1a\u5728\u85e4\u8513\u4e0a\u6765\u56de\u79fb\u52a8\u4e22"+
                "\u4e1c\u897f\u5e72\u6270\u674e\u900d\u9065\u7684\u52a8\u4f5c\u3002\u7531\u4e8e"+
                "\u674e\u900d\u9065\u7684\u98de\u5251\u6253\u4e0d\u5230\u5730\u4e0a\u4ee5\u53ca"+
                "\u8eab\u540e\u7684\u654c\u4eba\uff0c\u6240\u4ee5\u8d76\u5feb\u5728\u4ed6\u4eec\u4ece"+
                "\u85e4\u8513\u4e0a\u722c\u4e0b\u6765\u524d\u51fb\u9000\u654c\u4eba\u5427\uff01"+
                "\u5982\u679c\u654c\u4eba\u5df2\u7ecf\u722c\u5230\u5730\u4e0a\u4e86\uff0c\u674e"+
                "\u900d\u9065\u4e5f\u80fd\u4f7f\u7528\u7b26\u5492\u653b\u51fb\u7ecf\u8fc7\u811a\u4e0b"+
                "\u7684\u654c\u4eba\uff0c\u4e0d\u8fc7\u7b26\u5492\u7684\u6570\u91cf\u662f\u6709\u9650"+
                "\u5236\u7684\uff0c\u8981\u597d\u597d\u59a5\u5584\u4f7f\u7528\u3002\n"+
                "\u5728\u753b\u9762\u4e2d\u540c\u65f6\u6700\u591a\u53ef\u4ee5\u4e22\u51fa\u4e09"+
                "\u628a\u98de\u5251\uff0c\u6b64\u5916\u4e5f\u53ef\u4ee5\u6309\u4f4f\u65b9\u5411"+
                "\u952e\u786e\u5b9a\u96c6\u6c14\u4e4b\u540e\u4e22\u51fa\u653b\u51fb\u8303\u56f4"+
                "\u8f83\u5927\u7684\u4e09\u8fde\u98de\u5251\u3002\u6253\u5012\u654c\u4eba\u540e"+
                "\u6709\u65f6\u5019\u4f1a\u51fa\u73b0\u7b26\u5492\u6216\u662f\u53ef\u4ee5\u6d88\u706d"+
                "\u4e00\u53ea\u5730\u9762\u4e0a\u654c\u4eba\u7684\u7206\u5f39\uff0c\u5728\u6d88\u5931"+
                "\u524d\u8d76\u5feb\u7528\u98de\u5251\u53bb\u53d6\u5f97\u7b26\u5492\u6216\u662f"+
                "\u89e6\u53d1\u7206\u5f39\u5427\uff01\n"
                +"\u5ba2\u670d\u7535\u8bdd\uff1a\n(000)12345678\n" +"\u5ba2\u670dEMAIL\uff1a\nservice@game.example";
    /**
     * Ten single-character numerals run from numeralOne to numeralTen as separate constants; no
     * array links them, so code that maps a number to its text has to pick the field itself.
     */
    public static final String numeralOne = "\u4e00";
    public static final String numeralTwo = "\u4e8c";
    public static final String numeralThree = "\u4e09";
    public static final String numeralFour = "\u56db";
    public static final String numeralFive = "\u4e94";
    public static final String numeralSix = "\u516d";
    public static final String numeralSeven = "\u4e03";
    public static final String numeralEight = "\u516b";
    public static final String numeralNine = "\u4e5d";
    public static final String numeralTen = "\u5341";
    /**
     * A single-character prefix, kept apart from the numeral constants.
     */
    public static final String ordinalPrefix = "\u7b2c";
}
