/*
 * Shows a help text on a form with a Back command, and returns to the game canvas when Back is
 * pressed. The showInstructions flag picks one of two fixed texts. canvas and midlet are public
 * fields that whoever creates the form must set before Back is used, because commandAction reads
 * both of them.
 */
package robin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener, UiText {
    public Command backCommand;
    public RobinGame canvas;
    public RobinMIDlet midlet;


    /**
     * Builds the help screen with a Back command; showInstructions selects the long instructions
     * text, otherwise only the short contact text is shown.
     */
    public HelpForm(String title, boolean showInstructions) {
        super(title);
        // Command type 2 is Command.BACK in MIDP, with priority 2.
        this.backCommand = new Command("返回", 2, 2);
        setCommandListener(this);
        addCommand(this.backCommand);
        // Any exception from append is dropped, which leaves the form with only its title and the
        // Back command.
        try {
            if (showInstructions) {
                append("基本操作：\n上下移动：\n方向键上/下\n(数字键8/2)\n丢飞剑：\n方向键确认\n(数字键5)\n符咒：\n方向键右\n(数字键6)\n集气飞剑：\n方向键确认\n(数字键5)\n按住一段时间放开\n在游戏中玩家将扮演腾空驭剑的李逍遥，利用飞剑击退蜂拥而至的青兽人与魔兽武士。\n青兽人和魔兽武士会从悬崖边沿藤蔓爬下来，从地上偷偷绕到李逍遥的背后去，用叠罗汉的方式试图将李逍遥给打下来。而小青兽人会在藤蔓上来回移动丢东西干扰李逍遥的动作。由于李逍遥的飞剑打不到地上以及身后的敌人，所以赶快在他们从藤蔓上爬下来前击退敌人吧！如果敌人已经爬到地上了，李逍遥也能使用符咒攻击经过脚下的敌人，不过符咒的数量是有限制的，要好好妥善使用。\n在画面中同时最多可以丢出三把飞剑，此外也可以按住方向键确定集气之后丢出攻击范围较大的三连飞剑。打倒敌人后有时候会出现符咒或是可以消灭一只地面上敌人的爆弹，在消失前赶快用飞剑去取得符咒或是触发爆弹吧！\n客服电话：\n(010)55501234\n客服EMAIL：\nservice@support.example");
            } else {
                append("示例游戏公司\n客服电话:\n(010)55501234\n客服EMAIL：\nservice@support.example\n内容提供：\n示例内容工作室");
            }
        } catch (Exception ex) {
        }
    }

    public void commandAction(Command com, Displayable arg1) {
        if (com == backCommand) {
            // pendingSwitch is set before the canvas becomes current again, so the canvas already
            // sees the flag when showNotify is called explicitly after setCurrent.
            canvas.pendingSwitch = true;
            Display.getDisplay(midlet).setCurrent(canvas);
            canvas.showNotify();
        }
    }
}
