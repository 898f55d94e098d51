import javax.microedition.lcdui.Graphics;

/**
 * A single static menu: show builds it, update handles animation and input, paint draws it, and
 * hide clears it.
 */
public class MenuScreen {

    // Itens do menu.
    private static Sprite[] items = null; // Itens do menu.
    public static Sprite[] itemPanels;
    private static int[] choices = null; // Identificadores para os itens do menu.
    public static int selectedIndex = 0; // Índice do item selecionado.
    private static int itemCount = 0; // Quantidade de Itens do menu.
    private static boolean dirty = false; // Status dos itens do menu.
    public static boolean visible = false; // Visibilidade da exibição do menu.
    // Posicionamento e tamanho dos itens do menu.
    private static int itemWidth = 0; // Espaço usado por cada item.
    private static int itemHeight = 0;
    private static int spacing = 0;
    private static int padding = 0;
    private static int originX = 0;
    private static int originY = 0;
    private static int panelWidth = 0; // Tamanho da exibição.
    private static int panelHeight = 0;

    /**
     * Texto adicional exibido após o nome do item.
     */
    public static String hint = null;
    public static boolean confirmed = false;

    private static int startX = 0; // Começando X para itens do menu.
    private static int startY = 0; // Começando Y para itens do menu.

    /**
     * Exibe o menu com os itens especificados.
     * @param ox Eixo-X para onde o menu será exibido.
     * @param oy Eixo-Y para onde o menu será exibido.
     * @param width largura do menu.
     * @param height altura do menu.
     * @param indexId Identificadores dos itens do menu.
     * @param useAnim Se especificado, os itens de menu terão animação.
     */
    public static final void show(int ox, int oy, int width, int height, int[] indexId, boolean useAnim) {
        if (itemPanels == null) {
            itemPanels = new Sprite[1];
        }
        ResourceBank.loadFrames(1); // Carrega os recursos dos itens.
        // Metrics come from frame 3 of images[1] and are computed once until hide zeroes
        // itemWidth. An itemHeight of 40 gives padding 5 and spacing 45.
        if ((itemWidth == 0) && (ResourceBank.frames[1] != null)) { // Computa apenas se ainda não computado.
            itemWidth = ResourceBank.frames[1].getWidth(3);
            itemHeight = ResourceBank.frames[1].getHeight(3);
            padding = (itemHeight / 8);
            spacing = (itemHeight + padding);
        }

        // Atribui os valores iniciais da exibição.
        originX = ox;
        originY = oy;
        panelWidth = width; // Tamanho da exibição.
        panelHeight = height;
        choices = indexId; // Identificadores para os itens.
        itemCount = indexId.length; // Quantidade de items. 
        items = new Sprite[itemCount]; // Cria o array das sprites dos itens.
        // For example, ox 0, width 240 and itemWidth 100 give 70.
        startX = ox + ((width - itemWidth) / 2);
        // Half the stack height is taken from the middle, where the stack is itemCount*spacing -
        // padding. With oy 0, height 320, 3 items, itemHeight 40 and padding 5, the stack is 130
        // and startY is 160 - 65 = 95.
        startY = oy + (height / 2) - ((((itemCount * (itemHeight + padding)) - padding) / 2));

        selectedIndex = 0; // Seleciona o início do item do menu.

        for (int i = 0; i < itemCount; i++) {
            // Coordinates are cast to short, so values outside the short range wrap.
            short[] def = {1, (short) startX, (short) (startY + (i * spacing))}; // Imagem, x, y.
            items[i] = new Sprite(def);
            if (useAnim) {
                items[i].setAnimation(3);
            } else {
                items[i].setAnimation(0, 1);
            }
            items[i].setFlags(256);
        }
        itemPanels[0] = null;
        // A reference comparison: only that exact array skips the panel.
        if (indexId != GameCanvas.pauseMenuIds) { // Para este conjunto de itens o painel não é criado.
            short[] def = {5, (short) 0, (short) 0, (short) 2};
            itemPanels[0] = new Sprite(def);
            itemPanels[0].setFlags(256);
        }
        hint = "";
        confirmed = false;

        visible = true; // Atualiza o status da exibição.
        dirty = true;
    }

    /**
     * Esconde o menu atualmente mostrado.
     */
    public static final void hide() {

        dirty = false;
        visible = false; // Não está visível.

        // Dispõe dos itens.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null; // Remove os indivíduos.
            }
            items = null;
        }
        ResourceBank.unloadFrames(1); // Descarrega os itens da memória.

        // Restaura os valores iniciais.
        itemCount = 0; // Não existe itens.
        itemWidth = 0; // Menu com tamanho 0.
        itemHeight = 0;
        spacing = 0; // Separação entre os itens zerados.
        padding = 0;
        originX = 0;
        originY = 0;
        panelWidth = 0; // Todo o tamanho está zerado.
        panelHeight = 0;

        // Limpa.
        itemPanels = null;
        choices = null;
        hint = null;
    }

    /**
     * Renderiza o menu usando o gráfico.
     * @param g O gráfico do menu para ser renderizado.
     */
    public static final void paint(Graphics g) {

        // paint always sets visible, so the check inside the loop below always passes here; update
        // clears it at the start of each pass.
        visible = true; // Exibição que será visível.

        // dirty is true only between show and hide.
        if (!dirty) { // Nada a desenhar se o menu não está exibido.
            return;
        }

        // Desenha os painéis.
        if (itemPanels != null) {
            for (int i = 0; i < itemPanels.length; i++) {
                if (itemPanels[i] != null) {
                    itemPanels[i].draw(g, originX, originY);
                }
            }
        }

        TextRenderer.setFont(0); // "Ponha" o estilo da fonte.
        // The box height equals the stack height used for startY in show.
        TextRenderer.drawBox(g, startX, startY, itemWidth, spacing * itemCount - padding);
        for (int i = 0; i < itemCount; i++) {
            // Desenha o item do menu (não muda sua posição).
            if (visible) {
                items[i].setFlags(256);
                items[i].draw(g, 0, 0);
            }

            // O item 10 do conjunto optionsMenuIds mostra o estado da opção após o nome.
            if (choices == GameCanvas.optionsMenuIds && choices[i] == 10) {
                hint = ": " + TextRenderer.strings[GameCanvas.yesNoTextIds[(BaseCanvas.isSoundEnabled()) ? 0 : 1]];
            } // Outras opções não tem nada.
            else {
                hint = "";
            }
            // Desenha a "string" referente ao item do menu.
            TextRenderer.drawTextBlock(TextRenderer.strings[choices[i]] + hint, g,
                    itemWidth, startX + (itemWidth / 2), startY + (i * spacing) + (itemHeight / 2), 3);
        }
    }

    /**
     * Atualiza o menu atualmente mostrado.
     */
    public static final void update() {

        visible = false;

        if (!dirty) {
            return;
        }

        for (int i = 0; i < itemCount; i++) { // Analisa todos os Itens de Menu.
            // Atualiza a animação de todos itens do menu.

            if (items[i].isPlaying() || items[i].getCurrentFrame() != 0) {
                if (i == selectedIndex) {
                    items[i].setAnimation(1, -1);
                } else {
                    items[i].setAnimation(3);
                }
            } else {
                if (itemPanels != null) {
                    for (int j = 0; j < itemPanels.length; j++) {
                        if (itemPanels[j] != null) {
                            itemPanels[j].setFlags(256);
                        }
                    }
                }
                visible = true;
            }
            items[i].update();
        }

        // Touch is read before keys, so a release over an item sets confirmed and triggers the
        // action in the loop below on the same update.
        updateSelection();

        // Analisa o Teclado.
        for (int i = 0; i < itemCount; i++) {
            if (GameCanvas.isUpPressed()) {
                // Selection wraps: up from the first item goes to the last, and down from the last
                // goes to the first.
                selectedIndex = (selectedIndex == 0) ? (itemCount - 1) : (selectedIndex - 1);
                GameCanvas.clearKeyStates();
            } else if (GameCanvas.isDownPressed()) {
                selectedIndex = (selectedIndex == (itemCount - 1)) ? 0 : (selectedIndex + 1);
                GameCanvas.clearKeyStates();
            } else if (GameCanvas.isFirePressed() || confirmed) {
                confirmed = false;
                // Executa a ação do menu atual.
                switch (GameCanvas.screenId) {
                    case 1:
                        GameCanvas.onLanguageSelected();
                        break;

                    case 2:
                        GameCanvas.onSoundChosen();
                        break;

                    case 4:
                        GameCanvas.onMainMenuSelected();
                        break;

                    case 6:
                        GameCanvas.onOptionsSelected();
                        break;

                    case 8:
                        GameCanvas.onPauseSelected();
                        break;

                    case 13:
                        GameCanvas.onExitChosen();
                        break;

                }
                GameCanvas.clearKeyStates();
            }
        }

        if (itemPanels != null && itemPanels[0] != null && itemPanels[0].hasFlags(256)) {
            GameCanvas.resetMenuSprites();
        }
    }

    /**
     * Update the user selection.
     */
    public static final void updateSelection() {
        for (int i = 0; i < itemCount; i++) {
            // A touch inside an item's area selects it. If areas overlap, the later item wins.
            if (GameCanvas.pointerPressedIn(startX, startY + (i * spacing), itemWidth, itemHeight)) {
                selectedIndex = i; // Seleção atual na área tocada.
            }
            // Toque solto sobre o item ativa a seleção.
            if (GameCanvas.pointerReleasedIn(startX, startY + (i * spacing), itemWidth, itemHeight)) {

                // The release is passed to update through confirmed. clearPointerStates keeps it
                // from being handled again.
                confirmed = true;
                GameCanvas.clearPointerStates();
            }
        }
    }
}
